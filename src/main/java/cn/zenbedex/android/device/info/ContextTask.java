package cn.zenbedex.android.device.info;

import android.content.Context;

import cn.zenbedex.android.device.info.supplier.ThrowingSupplier;

/**
 * Supplies the collector's context-dependent value.
 */
public final class ContextTask implements ThrowingSupplier {
    /**
     * Final, so get() always passes the same context it was built with to the collector.
     */
    public final Context context;

    public ContextTask(Context context) {
        this.context = context;
    }

    public static ContextTask create(Context context) {
        return new ContextTask(context);
    }

    @Override
    public Object get() {
        return InfoCollector.getContextValue(this.context);
    }
}
