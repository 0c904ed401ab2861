/*
 * Exposes DeviceInfoCollector.readFlag both as a typed Boolean getter and as an untyped
 * ThrowingSupplier result.
 */
package cn.zenbedex.android.device;

import cn.zenbedex.android.device.info.device.ThrowingSupplier;

public final class FlagSupplier implements ThrowingSupplier {

    /**
     * Public and non-final, so getInstance returns whatever this field currently holds.
     */
    public static FlagSupplier INSTANCE = new FlagSupplier();

    public static FlagSupplier getInstance() {
        return INSTANCE;
    }

    public Boolean getFlag() {
        return DeviceInfoCollector.readFlag();
    }

    @Override
    public Object get() throws Throwable {
        return getFlag();
    }
}
