/*
 * Exposes a WifiInfo's network name through InvokeHandler: invoke calls ssid, which returns
 * WifiInfo.getSSID for the instance given at construction, read again on every call.
 */
package cn.zenbedex.android.device.info;

import android.net.wifi.WifiInfo;

import cn.zenbedex.android.shell.inter.InvokeHandler;

public final class SsidHandler implements InvokeHandler {
    public final WifiInfo wifiInfo;

    public SsidHandler(WifiInfo wifiInfo) {
        this.wifiInfo = wifiInfo;
    }

    @Override
    public Object invoke() {
        return ssid();
    }

    public String ssid() {
        return wifiInfo.getSSID();
    }
}
