/*
 * Exposes DeviceInfoCollector.readInstanceValue as a ThrowingSupplier, reached through one shared
 * instance.
 */
package cn.zenbedex.android.device;

import cn.zenbedex.android.device.info.device.ThrowingSupplier;

public final class InstanceSupplier implements ThrowingSupplier {

    public static InstanceSupplier INSTANCE = new InstanceSupplier();

    /**
     * Returns the current INSTANCE field, which outside code may replace.
     */
    public static InstanceSupplier getInstance() {
        return INSTANCE;
    }

    @Override
    public Object get() {
        return DeviceInfoCollector.readInstanceValue();
    }
}
