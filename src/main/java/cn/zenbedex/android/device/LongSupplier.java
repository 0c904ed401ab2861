/*
 * Binds a Context and forwards it to DeviceInfoCollector.readLong, offering the boxed Long
 * directly or as an Object via get.
 */
package cn.zenbedex.android.device;

import android.content.Context;

import cn.zenbedex.android.device.info.device.ThrowingSupplier;

public final class LongSupplier implements ThrowingSupplier {

    /**
     * Final, so each supplier reads from the Context it was created with.
     */
    public final Context context;

    public LongSupplier(Context context) {
        this.context = context;
    }

    public Long getLong() {
        return DeviceInfoCollector.readLong(context);
    }

    @Override
    public Object get() throws Throwable {
        return getLong();
    }

    public static LongSupplier of(Context context) {
        return new LongSupplier(context);
    }
}
