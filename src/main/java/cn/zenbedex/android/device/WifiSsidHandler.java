package cn.zenbedex.android.device;

import android.net.wifi.WifiInfo;

import cn.zenbedex.android.shell.inter.InvokeHandler;

public final class WifiSsidHandler implements InvokeHandler {
    public final WifiInfo wifiInfo;

    public WifiSsidHandler(WifiInfo wifiInfo) {
        this.wifiInfo = wifiInfo;
    }

    @Override
    public Object invoke() {
        return getSsid();
    }

    public String getSsid() {
        // Returned unchanged from WifiInfo; a null wifiInfo makes this throw NullPointerException.
        return wifiInfo.getSSID();
    }
}
