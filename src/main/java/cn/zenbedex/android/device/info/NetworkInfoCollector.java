/*
 * Gathers network state lazily: the factory or constructor only stores a Context and three
 * platform managers. Each get call hands all four to InfoReader.readNetwork and returns its result
 * as an Object.
 */
package cn.zenbedex.android.device.info;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import cn.zenbedex.android.device.info.supplier.ThrowingSupplier;

public final class NetworkInfoCollector implements ThrowingSupplier {

    public final Context context;
    public final WifiManager wifiManager;
    public final TelephonyManager telephonyManager;
    public final ConnectivityManager connectivityManager;

    /**
     * The parameter order (context, wifi, connectivity, telephony) differs from the field order,
     * so callers must pass the connectivity manager before the telephony one.
     */
    public NetworkInfoCollector(
            Context context,
            WifiManager wifiManager,
            ConnectivityManager connectivityManager,
            TelephonyManager telephonyManager) {
        this.context = context;
        this.wifiManager = wifiManager;
        this.connectivityManager = connectivityManager;
        this.telephonyManager = telephonyManager;
    }

    public static NetworkInfoCollector create(Context context, WifiManager wifiManager, ConnectivityManager connectivityManager, TelephonyManager telephonyManager) {
        return new NetworkInfoCollector(context, wifiManager, connectivityManager, telephonyManager);
    }

    @Override
    public Object get() {
        // The arguments go in the same order as the constructor's.
        return InfoReader.readNetwork(context, wifiManager, connectivityManager, telephonyManager);
    }
}
