/*
 * Shared supplier whose get() returns DeviceHelper.queryFinal; getInstance() exposes it only as
 * the ThrowingSupplier interface.
 */
package cn.zenbedex.android.device.info;

import cn.zenbedex.android.device.info.supplier.ThrowingSupplier;

public final class SupplierHolder implements ThrowingSupplier {

    /**
     * Not final; getInstance() returns whatever it currently holds.
     */
    public static SupplierHolder INSTANCE = new SupplierHolder();

    public static ThrowingSupplier getInstance() {
        return INSTANCE;
    }

    @Override
    public final Object get() {
        return DeviceHelper.queryFinal();
    }
}
