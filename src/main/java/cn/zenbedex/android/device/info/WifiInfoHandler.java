/*
 * Exposes a WifiManager's current connection info through the InvokeHandler interface, querying
 * the manager on every call without caching.
 */
package cn.zenbedex.android.device.info;

import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import cn.zenbedex.android.shell.inter.InvokeHandler;

public final class WifiInfoHandler implements InvokeHandler {

    public final WifiManager manager;

    public WifiInfoHandler(WifiManager manager) {
        this.manager = manager;
    }

    @Override
    public Object invoke() {
        return getWifiInfo();
    }

    public WifiInfo getWifiInfo() {
        return manager.getConnectionInfo();
    }

    /**
     * Performs the same query as getWifiInfo, so either method and invoke return equivalent
     * results.
     */
    public WifiInfo connectionInfo() {
        return manager.getConnectionInfo();
    }
}
