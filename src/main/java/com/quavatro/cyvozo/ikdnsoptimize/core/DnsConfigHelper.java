/*
 * Holds two DNS-optimization switches, one set by the user and one taken from the server time
 * config. It also holds the OkHttp client that is later used to change the connection pool. The
 * first init registers an observer with AHTimeConfigManager. Each successful config update is
 * turned into a DnsConfigInfo and applied to the global IPv6 settings. If the server switch is on,
 * the update also starts a ping round in AppPingHelper.
 */
package com.quavatro.cyvozo.ikdnsoptimize.core;

import android.app.Application;

import com.quavatro.cyvozo.timeconfig.AHTimeConfigManager;
import com.quavatro.cyvozo.timeconfig.core.model.TimeConfig;
import com.quavatro.cyvozo.timeconfig.core.update.UpdateObserver;

import okhttp3.OkHttpClient;

public class DnsConfigHelper {

    public static final String TAG = "DnsConfigHelper";

    public volatile boolean enableByUser = true;
    public volatile boolean enableByServer = true;
    public OkHttpClient okHttpClient;
    public final static DnsConfigHelper INSTANCE = new DnsConfigHelper();

    public static DnsConfigHelper getInstance() {
        return INSTANCE;
    }

    public final UpdateObserver mTimeConfigUpdateObserver = genTimeConfigUpdateObserver();

    private UpdateObserver genTimeConfigUpdateObserver() {
        return new UpdateObserver() {
            @Override
            public void onTimeConfigUpdatedSuccess(TimeConfig serverTimeConfig) {
                // Only a response with dm_error 0 is applied; other results and failures leave the
                // current settings untouched.
                if (serverTimeConfig.dm_error == 0) {
                    DnsConfigInfo configInfo = DnsConfigInfo.fromTimeConfig(serverTimeConfig);

                    // Applied before startPing, so the server switch checked there comes from this
                    // same config.
                    updateGlobalConfig(configInfo);
                    startPing(configInfo);
                }
            }

            @Override
            public void onTimeConfigUpdatedFailed(int code, String msg, Throwable t) {
            }
        };
    }

    private void startPing(DnsConfigInfo configInfo) {
        if (configInfo == null) {
            return;
        }

        if (enableByServer) {
            AppPingHelper.getInstance().start(configInfo);
        }
    }

    private void updateGlobalConfig(DnsConfigInfo configInfo) {
        enableByServer = configInfo.httpdns_switch;
        InKeDns.setIpv6First(configInfo.httpdns_ipv6_first);
        // A leeway that fails to parse leaves the previous IPSelectionAlgorithm value. The two
        // values are parsed separately, so one bad value does not block the other.
        try {
            IPSelectionAlgorithm.setIpv6AcceptableLeeway(Long.parseLong(configInfo.httpdns_ipv6_leeway));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        try {
            IPSelectionAlgorithm.setIpv6AcceptableLeewayPercent(Double.parseDouble( configInfo.httpdns_ipv6_leeway_percent));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * 判断本地拉取的时间配置的开关
     *
     * @return true - 开启，否则关闭
     */
    public boolean enableFromServer() {
        return enableByServer;
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    public void init(Application ctx, OkHttpClient okHttpClient, UrlFactory urlFactory) {
        // Stored even when the time config manager is already initialized, so getOkHttpClient
        // returns the latest client.
        this.okHttpClient = okHttpClient;

        // The observer is registered and the manager initialized only while it is not yet
        // initialized, so a second init adds no second observer.
        if (!AHTimeConfigManager.getInstance().isInitialized()) {
            AHTimeConfigManager.getInstance().observeTimeConfigUpdated(mTimeConfigUpdateObserver);
            AHTimeConfigManager.getInstance().init(ctx, urlFactory.get());
            AHTimeConfigManager.getInstance().setRefreshEnable(TAG, true);
        }
    }

    /**
     * 判断是否启用DNS优化功能
     *
     * @return true - 启用
     */
    public boolean isEnableDNS() {
        return enableByUser;
    }

    public void setEnable(boolean enable) {
        enableByUser = enable;
        // Turning the switch off also stops the time config refresh that this helper registered
        // under TAG.
        AHTimeConfigManager.getInstance().setRefreshEnable(TAG, enable);
    }
}
