/*
 * Stateless supplier with one shared instance; get delegates to DeviceInfoReader.readInstanceInfo,
 * which takes no arguments.
 */
package cn.zenbedex.android.device.info;

import cn.zenbedex.android.device.info.base.ThrowingSupplier;

public final class InstanceSupplier implements ThrowingSupplier {
    public static InstanceSupplier INSTANCE = new InstanceSupplier();

    /**
     * Returns the shared INSTANCE rather than creating a new supplier.
     */
    public static InstanceSupplier getInstance() {
        return INSTANCE;
    }

    @Override
    public Object get() {
        return DeviceInfoReader.readInstanceInfo();
    }
}
