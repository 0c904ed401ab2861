package com.quavatro.cyvozo.ikdnsoptimize;

import android.app.Application;

import com.quavatro.cyvozo.ikdnsoptimize.core.DnsConfigHelper;
import com.quavatro.cyvozo.ikdnsoptimize.core.DnsStrategyHelper;
import com.quavatro.cyvozo.ikdnsoptimize.core.InKeDns;
import com.quavatro.cyvozo.ikdnsoptimize.core.UrlFactory;

import okhttp3.OkHttpClient;

/**
 * Entry of the DNS optimisation: a client whose DNS prefers the fastest pinged ips of the hosts the
 * time config lists, and the switches of the feature.
 */
public class InKeDnsOptimize {
    public static final String TAG = "InKeDnsOptimize";

    /**
     * Builds the client with {@link InKeDns} as its DNS, then starts the time-config fetch (from
     * urlFactory) whose host lists the pings run on.
     */
    public static OkHttpClient build(Application ctx, OkHttpClient.Builder builder, UrlFactory urlFactory) {
        builder.dns(new InKeDns());
        OkHttpClient client = builder.build();
        DnsConfigHelper.getInstance().init(ctx, client, urlFactory);
        return client;
    }

    /**
     * Chooses the DNS strategy (DnsStrategyHelper.STRATEGY_NORMAL or STRATEGY_ADAPTION).
     */
    public static void setStrategy(int strategy) {
        DnsStrategyHelper.getInstance().apply(strategy);
    }

    /**
     * Turns the feature on or off as the user (or the app after repeated failures) wants;
     * lookups then go to the system DNS and the time config stops refreshing for it.
     */
    public static void setEnable(boolean enable) {
        DnsConfigHelper.getInstance().setEnable(enable);
    }
}
