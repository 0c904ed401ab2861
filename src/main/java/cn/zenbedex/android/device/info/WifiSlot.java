/*
 * Captures a Context and a WifiManager so that DeviceInfoCollector.wifiValue can be called later
 * through the ThrowingSupplier interface, with both passed on in that order.
 */
package cn.zenbedex.android.device.info;

import android.content.Context;
import android.net.wifi.WifiManager;

import cn.zenbedex.android.device.info.device.ThrowingSupplier;

public final class WifiSlot implements ThrowingSupplier {

    public final Context context;
    public final WifiManager wifiManager;

    public WifiSlot(Context context, WifiManager wifiManager) {
        this.context = context;
        this.wifiManager = wifiManager;
    }

    public static WifiSlot create(Context context, WifiManager wifiManager) {
        return new WifiSlot(context, wifiManager);
    }

    @Override
    public Object get() {
        // Nothing is cached, so a second get repeats the collector call with the same two objects.
        return DeviceInfoCollector.wifiValue(
                context,
                wifiManager
        );
    }

}
