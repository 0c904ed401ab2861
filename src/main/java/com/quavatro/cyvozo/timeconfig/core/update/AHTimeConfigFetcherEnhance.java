/*
 * Extends the fetcher so that, while auto refresh is on, a connectivity broadcast or a switch
 * between foreground and background triggers an immediate autoRefresh, which also restarts the
 * periodic timer. startAutoRefresh registers the receiver and the lifecycle listener before
 * starting the loop. stopAutoRefresh removes them before stopping it. Each trigger runs only when
 * auto refresh is allowed and NetworkUtils reports internet, and a missing permission counts as
 * connected.
 */
package com.quavatro.cyvozo.timeconfig.core.update;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.quavatro.cyvozo.timeconfig.core.utils.NetworkUtils;

import app.lifecycle2.AppLifecycleTracker;
import app.lifecycle2.LifecycleListener;

public class AHTimeConfigFetcherEnhance extends AHTimeConfigFetcher {

    public final Context mContext;
    /**
     * Built during field initialisation, before the constructor body sets mContext; this works
     * because mContext is only read when the listener fires.
     */
    public final LifecycleListener mForeBackgroundListener = genForeBackgroundListener();
    public final NetworkChangeReceiver mNetworkChangeReceiver = new NetworkChangeReceiver();

    public AHTimeConfigFetcherEnhance(Context context, String baseUrl) {
        super(baseUrl);
        this.mContext = context;
        // The listener is attached once here, while the receiver is registered with the Context
        // only in startAutoRefresh.
        mNetworkChangeReceiver.addNetworkChangeListener(genNetworkChangeListener());
    }


    /***********************************************************************************************************************
     * methods
     ***********************************************************************************************************************/

    private void disableForeBackgroundRefresh() {
        AppLifecycleTracker.getInstance().removeListener(mForeBackgroundListener);
    }

    private void disableNetworkChangeRefresh() {
        try {
            // Android throws when unregistering a receiver that is not registered, so repeated
            // stops or a failed registration are swallowed here.
            mContext.unregisterReceiver(mNetworkChangeReceiver);
        } catch (Throwable ignored) {
        }
    }

    private void enableForeBackgroundRefresh() {
        AppLifecycleTracker.getInstance().addListener(mForeBackgroundListener);
    }

    private void enableNetworkChangeRefresh() {
        try {
            IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            // If registration fails, the error is ignored and only the timer and lifecycle
            // triggers remain.
            filter.setPriority(Integer.MAX_VALUE);
            mContext.registerReceiver(mNetworkChangeReceiver, filter);
        } catch (Throwable ignored) {
        }
    }


    private LifecycleListener genForeBackgroundListener() {
        return new LifecycleListener() {
            @Override
            public void onBackground() {
                // Both lifecycle edges refresh under the same allow and connectivity check, and
                // the thrifty path still limits how often a real request goes out.
                if (isAllowAutoRefresh() && NetworkUtils.isConnectingInternet(mContext, true)) {
                    autoRefresh();
                }
            }

            @Override
            public void onForeground() {
                if (isAllowAutoRefresh() && NetworkUtils.isConnectingInternet(mContext, true)) {
                    autoRefresh();
                }

            }
        };
    }

    private NetworkChangeReceiver.NetworkChangeListener genNetworkChangeListener() {
        return () -> {
            if (isAllowAutoRefresh() && NetworkUtils.isConnectingInternet(mContext, true)) {
                autoRefresh();
            }
        };
    }


    /***********************************************************************************************************************
     * 刷新控制
     ***********************************************************************************************************************/

    @Override
    public synchronized void startAutoRefresh() {
        enableNetworkChangeRefresh();
        enableForeBackgroundRefresh();
        super.startAutoRefresh();
    }

    @Override
    public synchronized void stopAutoRefresh() {
        disableNetworkChangeRefresh();
        disableForeBackgroundRefresh();
        super.stopAutoRefresh();
    }

}
