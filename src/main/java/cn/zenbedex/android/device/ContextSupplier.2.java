/*
 * Wraps DeviceInfoCollector.readContextValue as a ThrowingSupplier, holding the Context it passes
 * on each get.
 */
package cn.zenbedex.android.device;

import android.content.Context;

import cn.zenbedex.android.device.info.device.ThrowingSupplier;

public final class ContextSupplier implements ThrowingSupplier {

    /**
     * Public and not final; get reads it at call time, so reassigning it affects later calls.
     */
    public Context context;

    public ContextSupplier(Context context) {
        this.context = context;
    }

    public static ContextSupplier of(Context context) {
        return new ContextSupplier(context);
    }

    @Override
    public Object get() {
        return DeviceInfoCollector.readContextValue(context);
    }
}
