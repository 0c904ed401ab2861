package cn.zenbedex.android.device.info;

import cn.zenbedex.android.device.info.supplier.ThrowingSupplier;

public final class DeviceInfoSupplier implements ThrowingSupplier {
    /**
     * Holds no state and get() needs no context, so one shared instance serves every caller.
     */
    public static DeviceInfoSupplier INSTANCE = new DeviceInfoSupplier();

    /**
     * @return The shared supplier instance.
     */
    public static DeviceInfoSupplier getInstance() {
        return INSTANCE;
    }

    @Override
    public Object get() {
        return ContextInfoHelper.deviceInfo();
    }
}
