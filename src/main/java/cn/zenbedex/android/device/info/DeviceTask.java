package cn.zenbedex.android.device.info;

import android.content.Context;

import cn.zenbedex.android.device.info.supplier.ThrowingSupplier;

/**
 * Supplies the collector's device value for the given context.
 */
public final class DeviceTask implements ThrowingSupplier {
    /**
     * The context is read when get() runs, so reassigning this public field changes which device
     * value is returned.
     */
    public Context context;

    public DeviceTask(Context context) {
        this.context = context;
    }

    public static DeviceTask create(Context context) {
        return new DeviceTask(context);
    }

    @Override
    public Object get() {
        return InfoCollector.getDeviceValue(this.context);
    }
}
