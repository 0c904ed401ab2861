/*
 * Adapts DeviceInfoCollector.readHolderValue to ThrowingSupplier through a shared singleton.
 */
package cn.zenbedex.android.device;

import cn.zenbedex.android.device.info.device.ThrowingSupplier;

public final class HolderSupplier implements ThrowingSupplier {

    /**
     * Non-final, so getInstance reflects any reassignment of this field.
     */
    public static HolderSupplier INSTANCE = new HolderSupplier();

    public static HolderSupplier getInstance() {
        return INSTANCE;
    }

    @Override
    public Object get() {
        return DeviceInfoCollector.readHolderValue();
    }
}
