package com.obronix.common.channelconfig.services;

import android.app.Application;

import com.obronix.common.channelconfig.api.ChannelConfigService;

/**
 * Licence id and channel code come from the apk's channel entry, the client version from the
 * manifest meta-data; each is read once, on first use.
 */
public class ChannelConfigServiceImpl implements ChannelConfigService {
    public final ChannelVersionFetcher mVersionFetcher;
    public final ChannelMetaDataFetcher mMetaDataFetcher;

    public ChannelConfigServiceImpl(Application app) {
        mVersionFetcher = new ChannelVersionFetcher(app);
        mMetaDataFetcher = new ChannelMetaDataFetcher(app);
    }

    @Override
    public String getLicenceId() {
        return mVersionFetcher.getLicenceId();
    }

    @Override
    public String getChannelCode() {
        return mVersionFetcher.getChannelCode();
    }

    @Override
    public String getClientVersion() {
        return mMetaDataFetcher.getClientVersion();
    }
}
