/*
 * Adapts a WifiManager to the InvokeHandler interface so that invoke returns its current DhcpInfo.
 */
package cn.zenbedex.android.device.info;

import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import cn.zenbedex.android.shell.inter.InvokeHandler;

public final class DhcpInfoHandler implements InvokeHandler {
    public final WifiManager wifiManager;

    public DhcpInfoHandler(WifiManager wifiManager) {
        this.wifiManager = wifiManager;
    }

    /**
     * Delegates to dhcpInfo, so both entry points yield the same WifiManager.getDhcpInfo result.
     */
    @Override
    public Object invoke() {
        return dhcpInfo();
    }

    public DhcpInfo dhcpInfo() {
        return wifiManager.getDhcpInfo();
    }
}
