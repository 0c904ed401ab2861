/*
 * Holds a fixed Context and defers DeviceHelper.queryContext until get() is called, so the query
 * runs lazily and again on every call.
 */
package cn.zenbedex.android.device.info;

import android.content.Context;

import cn.zenbedex.android.device.info.supplier.ThrowingSupplier;

public final class ContextQuerySupplier implements ThrowingSupplier {

    public final Context context;

    public ContextQuerySupplier(Context context) {
        this.context = context;
    }

    public static ContextQuerySupplier create(Context context) {
        return new ContextQuerySupplier(context);
    }

    @Override
    public Object get() {
        return DeviceHelper.queryContext(context);
    }
}
