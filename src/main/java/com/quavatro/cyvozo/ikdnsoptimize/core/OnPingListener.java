package com.quavatro.cyvozo.ikdnsoptimize.core;

/**
 * Results of a ping round of AppPingHelper: one call per pinged ip (rtt -1 when it failed), then
 * onComplete once the round is over.
 */
public interface OnPingListener {
    void onPing(String host, String ip, int rtt);

    void onComplete();
}
