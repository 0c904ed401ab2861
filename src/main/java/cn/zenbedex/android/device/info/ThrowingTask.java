package cn.zenbedex.android.device.info;

import cn.zenbedex.android.device.info.supplier.ThrowingSupplier;

/**
 * Shared supplier whose collector call may throw.
 */
public final class ThrowingTask implements ThrowingSupplier {
    public static ThrowingTask INSTANCE = new ThrowingTask();

    public static ThrowingTask getInstance() {
        return INSTANCE;
    }

    /**
     * Declares Throwable, so callers must handle anything the collector call throws.
     */
    @Override
    public Object get() throws Throwable {
        return InfoCollector.getThrowingValue();
    }
}
