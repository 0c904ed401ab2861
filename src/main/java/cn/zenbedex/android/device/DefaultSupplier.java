/*
 * Supplies a device id on demand: each get call delegates to DeviceIdBuilder.buildId, so nothing
 * is cached here.
 */
package cn.zenbedex.android.device;

import cn.zenbedex.android.device.info.supplier.ThrowingSupplier;

public final class DefaultSupplier implements ThrowingSupplier {

    public static DefaultSupplier INSTANCE = new DefaultSupplier();

    public static DefaultSupplier instance() {
        return INSTANCE;
    }

    @Override
    public Object get() {
        return DeviceIdBuilder.buildId();
    }

    /**
     * Returns a new object on each call, unlike instance, which returns the shared INSTANCE.
     */
    public static DefaultSupplier getInstance() {
        return new DefaultSupplier();
    }
}
