/*
 * Wraps a Context and a ConnectivityManager as a deferred supplier, so connectivity details are
 * read only when get is called, by handing both stored references to
 * DeviceInfoReader.readConnectivityInfo.
 */
package cn.zenbedex.android.device.info;

import android.content.Context;
import android.net.ConnectivityManager;

import cn.zenbedex.android.device.info.base.ThrowingSupplier;

public final class ConnectivitySupplier implements ThrowingSupplier {
    public final Context context;
    public final ConnectivityManager connectivityManager;

    public ConnectivitySupplier(Context context, ConnectivityManager connectivityManager) {
        this.context = context;
        this.connectivityManager = connectivityManager;
    }

    /**
     * Static factory equivalent to the constructor; neither argument is checked for null.
     */
    public static ConnectivitySupplier create(Context context, ConnectivityManager connectivityManager) {
        return new ConnectivitySupplier(context, connectivityManager);
    }

    @Override
    public Object get() {
        return DeviceInfoReader.readConnectivityInfo(context, connectivityManager);
    }
}
