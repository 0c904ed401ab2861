package cn.zenbedex.android.device;

import android.content.Context;

import cn.zenbedex.android.device.info.device.ThrowingSupplier;

public final class SlotChecker implements ThrowingSupplier {
    public Context context;

    public SlotChecker(Context context) {
        this.context = context;
    }

    /**
     * Passes on whatever checkEnabled gives; get() exposes the same value through the supplier
     * interface.
     */
    public Boolean isEnabled() {
        return DeviceInfoCollector.checkEnabled(context);
    }

    @Override
    public Object get() throws Throwable {
        return isEnabled();
    }

    public static SlotChecker create(Context context) {
        return new SlotChecker(context);
    }
}
