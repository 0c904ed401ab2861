/*
 * Defers DeviceHelper.queryWithContext until get(), using a final Context captured at
 * construction; each get() repeats the query rather than caching it.
 */
package cn.zenbedex.android.device.info;

import android.content.Context;

import cn.zenbedex.android.device.info.supplier.ThrowingSupplier;

public final class ContextSupplier implements ThrowingSupplier {

    public final Context context;

    public ContextSupplier(Context context) {
        this.context = context;
    }

    public static ContextSupplier create(Context context) {
        return new ContextSupplier(context);
    }

    @Override
    public Object get() {
        return DeviceHelper.queryWithContext(context);
    }
}
