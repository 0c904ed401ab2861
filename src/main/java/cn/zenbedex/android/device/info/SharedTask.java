package cn.zenbedex.android.device.info;

import cn.zenbedex.android.device.info.supplier.ThrowingSupplier;

/**
 * Shared supplier that delegates to the collector's shared value.
 */
public final class SharedTask implements ThrowingSupplier {
    /**
     * Not final, so reassigning it changes what both accessors return.
     */
    public static SharedTask INSTANCE = new SharedTask();

    /**
     * Alias for getInstance(); both return the same shared instance.
     */
    public static SharedTask getSharedInstance() {
        return getInstance();
    }

    public static SharedTask getInstance() {
        return INSTANCE;
    }

    @Override
    public Object get() {
        return InfoCollector.getSharedValue();
    }
}
