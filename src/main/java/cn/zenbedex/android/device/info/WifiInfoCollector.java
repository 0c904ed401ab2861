/*
 * Stores a Context and a WifiManager, and reads Wi-Fi details only when get calls
 * InfoReader.readWifi.
 */
package cn.zenbedex.android.device.info;

import android.content.Context;
import android.net.wifi.WifiManager;

import cn.zenbedex.android.device.info.supplier.ThrowingSupplier;

public final class WifiInfoCollector implements ThrowingSupplier {

    public final WifiManager wifiManager;
    public final Context context;

    /**
     * The Context comes first here, even though the fields assign the manager first.
     */
    public WifiInfoCollector(Context context, WifiManager wifiManager) {
        this.wifiManager = wifiManager;
        this.context = context;
    }

    public static WifiInfoCollector create(Context context, WifiManager wifiManager) {
        return new WifiInfoCollector(context, wifiManager);
    }

    @Override
    public Object get() {
        // Both final fields are passed unchanged.
        return InfoReader.readWifi(context, wifiManager);
    }
}
