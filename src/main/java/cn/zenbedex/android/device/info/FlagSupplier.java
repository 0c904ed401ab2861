/*
 * Context-free supplier whose get() returns DeviceHelper.queryFlag each time; create() returns a
 * new instance per call.
 */
package cn.zenbedex.android.device.info;

import cn.zenbedex.android.device.info.supplier.ThrowingSupplier;

public final class FlagSupplier implements ThrowingSupplier {

    public static FlagSupplier create() {
        return new FlagSupplier();
    }

    @Override
    public Object get() {
        return DeviceHelper.queryFlag();
    }
}
