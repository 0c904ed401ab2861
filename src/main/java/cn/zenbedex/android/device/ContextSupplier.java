/*
 * Wraps an Android Context so that a single get() call builds a device ID through
 * DeviceIdBuilder.buildIdWithContext, with the context held for that call.
 */
package cn.zenbedex.android.device;

import android.content.Context;

import cn.zenbedex.android.device.info.supplier.ThrowingSupplier;

public final class ContextSupplier implements ThrowingSupplier {

    public final Context context;

    public ContextSupplier(Context context) {
        this.context = context;
    }

    public static ContextSupplier of(Context context) {
        return new ContextSupplier(context);
    }

    @Override
    public Object get() {
        // The ID is rebuilt on each call, because this class keeps no cached result.
        return DeviceIdBuilder.buildIdWithContext(context);
    }

}
