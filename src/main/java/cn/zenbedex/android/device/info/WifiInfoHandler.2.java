/*
 * Adapts a WifiManager to InvokeHandler, so invoking the handler returns the current WifiInfo
 * connection details.
 */
package cn.zenbedex.android.device.info;

import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import cn.zenbedex.android.shell.inter.InvokeHandler;

public final class WifiInfoHandler implements InvokeHandler {

    public final WifiManager wifiManager;

    public WifiInfoHandler(WifiManager wifiManager) {
        this.wifiManager = wifiManager;
    }

    @Override
    public Object invoke() {
        return connectionInfo();
    }

    public WifiInfo connectionInfo() {
        // The manager is queried on every call with no caching, so each invoke sees the state at
        // that moment.
        return wifiManager.getConnectionInfo();
    }

}
