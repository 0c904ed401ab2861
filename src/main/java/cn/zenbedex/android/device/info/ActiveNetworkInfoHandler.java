/*
 * Adapts a ConnectivityManager to the InvokeHandler interface, so invoking the handler returns the
 * currently active NetworkInfo.
 */
package cn.zenbedex.android.device.info;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.zenbedex.android.shell.inter.InvokeHandler;

public final class ActiveNetworkInfoHandler implements InvokeHandler {

    public final ConnectivityManager connectivityManager;

    public ActiveNetworkInfoHandler(ConnectivityManager connectivityManager) {
        this.connectivityManager = connectivityManager;
    }

    @Override
    public Object invoke() {
        return activeNetworkInfo();
    }

    public NetworkInfo activeNetworkInfo() {
        // This can be null when no network is active; the value reaches the invoke caller without
        // a check.
        return connectivityManager.getActiveNetworkInfo();
    }
}
