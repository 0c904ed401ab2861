/*
 * Holds a Context and, on each get call, passes it to DeviceInfoCollector.parseSlotValue and
 * returns that result as the supplier's value.
 */
package cn.zenbedex.android.device.info;

import android.content.Context;

import cn.zenbedex.android.device.info.device.ThrowingSupplier;

public final class ParseSlot implements ThrowingSupplier {

    public Context context;

    public ParseSlot(Context context) {
        this.context = context;
    }

    public static ParseSlot create(Context context) {
        return new ParseSlot(context);
    }

    @Override
    public Object get() {
        return DeviceInfoCollector.parseSlotValue(this.context);
    }
}
