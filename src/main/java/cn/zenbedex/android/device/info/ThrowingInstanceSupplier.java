/*
 * Singleton supplier whose get may propagate any Throwable raised by
 * DeviceInfoReader.readThrowingInstanceInfo, unlike the other suppliers here, whose get declares
 * no checked exceptions.
 */
package cn.zenbedex.android.device.info;

import cn.zenbedex.android.device.info.base.ThrowingSupplier;

public final class ThrowingInstanceSupplier implements ThrowingSupplier {
    public static ThrowingInstanceSupplier INSTANCE = new ThrowingInstanceSupplier();

    public static ThrowingInstanceSupplier getInstance() {
        return INSTANCE;
    }

    /**
     * A Throwable from the reader reaches the caller of get unwrapped.
     */
    @Override
    public Object get() throws Throwable {
        return DeviceInfoReader.readThrowingInstanceInfo();
    }
}
