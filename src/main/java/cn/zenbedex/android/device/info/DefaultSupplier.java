/*
 * Supplies DeviceInfoCollector.defaultValue through a shared instance created at class load; it
 * holds no state, so each get asks the collector again.
 */
package cn.zenbedex.android.device.info;

import cn.zenbedex.android.device.info.device.ThrowingSupplier;

public final class DefaultSupplier implements ThrowingSupplier {

    public static DefaultSupplier instance = new DefaultSupplier();

    public static DefaultSupplier instance() {
        return instance;
    }

    @Override
    public Object get() {
        return DeviceInfoCollector.defaultValue();
    }
}
