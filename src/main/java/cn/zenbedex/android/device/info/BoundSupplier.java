/*
 * Binds a Context and, on every get(), returns DeviceHelper.queryBound for it.
 */
package cn.zenbedex.android.device.info;

import android.content.Context;

import cn.zenbedex.android.device.info.supplier.ThrowingSupplier;

public final class BoundSupplier implements ThrowingSupplier {

    /**
     * Public and non-final: reassigning it changes what later get() calls query.
     */
    public Context context;

    public BoundSupplier(Context context) {
        this.context = context;
    }

    public static BoundSupplier create(Context context) {
        return new BoundSupplier(context);
    }

    @Override
    public Object get() {
        return DeviceHelper.queryBound(context);
    }
}
