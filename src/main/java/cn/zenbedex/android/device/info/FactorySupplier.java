/*
 * Context-free supplier: get() returns DeviceHelper.queryAll on each call, and create() just
 * builds a fresh instance.
 */
package cn.zenbedex.android.device.info;

import cn.zenbedex.android.device.info.supplier.ThrowingSupplier;

public final class FactorySupplier implements ThrowingSupplier {

    public static FactorySupplier create() {
        return new FactorySupplier();
    }

    @Override
    public Object get() {
        return DeviceHelper.queryAll();
    }
}
