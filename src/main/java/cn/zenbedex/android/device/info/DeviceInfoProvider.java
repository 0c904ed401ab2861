/*
 * Adapts device-info collection to ThrowingSupplier so a caller can defer the work until get,
 * which passes the stored Context to DeviceInfoCollector.collect.
 */
package cn.zenbedex.android.device.info;

import android.content.Context;

import cn.zenbedex.android.device.info.api.ThrowingSupplier;

public final class DeviceInfoProvider implements ThrowingSupplier {

    public final Context context;

    public DeviceInfoProvider(Context context) {
        this.context = context;
    }

    public static DeviceInfoProvider create(Context context) {
        return new DeviceInfoProvider(context);
    }

    @Override
    public Object get() {
        // Nothing is cached, so each call collects again.
        return DeviceInfoCollector.collect(context);
    }

}
