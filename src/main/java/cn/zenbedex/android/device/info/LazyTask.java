package cn.zenbedex.android.device.info;

import cn.zenbedex.android.device.info.supplier.ThrowingSupplier;

/**
 * Supplier created anew on each request; delegates to the collector.
 */
public final class LazyTask implements ThrowingSupplier {
    /**
     * Builds a new instance on every call; instances keep no state, so any of them returns the
     * same value.
     */
    public static LazyTask getInstance() {
        return new LazyTask();
    }

    @Override
    public Object get() {
        return InfoCollector.getLazyValue();
    }
}
