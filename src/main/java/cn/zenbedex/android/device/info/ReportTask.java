package cn.zenbedex.android.device.info;

import android.content.Context;

import cn.zenbedex.android.device.info.supplier.ThrowingSupplier;

/**
 * Supplies the collector's report value for the given context.
 */
public final class ReportTask implements ThrowingSupplier {
    public Context context;

    public ReportTask(Context context) {
        this.context = context;
    }

    public static ReportTask create(Context context) {
        return new ReportTask(context);
    }

    /**
     * The context is read when get() runs, not when the task is built, so reassigning the public
     * field changes the value reported.
     */
    @Override
    public Object get() {
        return InfoCollector.getReport(this.context);
    }
}
