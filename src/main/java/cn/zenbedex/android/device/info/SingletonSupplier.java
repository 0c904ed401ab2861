/*
 * Shared supplier whose get() returns DeviceHelper.queryDefault, passing any thrown exception to
 * the caller.
 */
package cn.zenbedex.android.device.info;

import cn.zenbedex.android.device.info.supplier.ThrowingSupplier;

public final class SingletonSupplier implements ThrowingSupplier {

    /**
     * Not final; reassigning it changes what getInstance() returns.
     */
    public static SingletonSupplier INSTANCE = new SingletonSupplier();

    public static SingletonSupplier getInstance() {
        return INSTANCE;
    }

    @Override
    public Object get() throws Throwable {
        return DeviceHelper.queryDefault();
    }
}
