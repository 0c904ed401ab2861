/*
 * Exposes DeviceInfoCollector.readDefault as a ThrowingSupplier.
 */
package cn.zenbedex.android.device;

import cn.zenbedex.android.device.info.device.ThrowingSupplier;

public final class DefaultSupplier implements ThrowingSupplier {

    /**
     * Returns a new instance on each call rather than a shared one.
     */
    public static DefaultSupplier getInstance() {
        return new DefaultSupplier();
    }

    @Override
    public Object get() {
        return DeviceInfoCollector.readDefault();
    }
}
