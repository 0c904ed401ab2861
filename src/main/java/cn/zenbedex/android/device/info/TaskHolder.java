package cn.zenbedex.android.device.info;

import cn.zenbedex.android.device.info.supplier.ThrowingSupplier;

/**
 * Shared supplier that delegates to the collector's held value.
 */
public final class TaskHolder implements ThrowingSupplier {
    /**
     * One shared instance serves every caller; get() keeps no state of its own.
     */
    public static TaskHolder INSTANCE = new TaskHolder();

    public static TaskHolder getInstance() {
        return INSTANCE;
    }

    @Override
    public Object get() {
        return InfoCollector.getHeldValue();
    }
}
