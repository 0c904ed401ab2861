package com.obronix.common.channelconfig.api;

/**
 * The app's channel: licence id and channel code from the apk, client version from the manifest.
 */
public interface ChannelConfigService {
    String getLicenceId();

    String getChannelCode();

    String getClientVersion();
}
