/*
 * Wraps DeviceInfoCollector.readSlot as a ThrowingSupplier, forwarding the Context supplied at
 * construction.
 */
package cn.zenbedex.android.device;

import android.content.Context;

import cn.zenbedex.android.device.info.device.ThrowingSupplier;

public final class ParseSlot implements ThrowingSupplier {

    /**
     * Public and non-final; get uses whatever value it holds when called.
     */
    public Context context;

    public ParseSlot(Context context) {
        this.context = context;
    }

    public static ParseSlot of(Context context) {
        return new ParseSlot(context);
    }

    @Override
    public Object get() {
        return DeviceInfoCollector.readSlot(context);
    }
}
