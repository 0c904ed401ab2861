/*
 * Wraps a Context as a ThrowingSupplier whose get defers to DeviceInfoCollector.contextSlotValue,
 * so the lookup runs only when get is called, not at construction.
 */
package cn.zenbedex.android.device.info;

import android.content.Context;

import cn.zenbedex.android.device.info.device.ThrowingSupplier;

public final class ContextSlot implements ThrowingSupplier {

    public final Context context;

    public ContextSlot(Context context) {
        this.context = context;
    }

    public static ContextSlot create(Context context) {
        return new ContextSlot(context);
    }

    @Override
    public Object get() {
        return DeviceInfoCollector.contextSlotValue(this.context);
    }
}
