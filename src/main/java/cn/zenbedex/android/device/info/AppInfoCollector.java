/*
 * Wraps a Context so that code holding only a ThrowingSupplier can run InfoReader.readApp on
 * demand.
 */
package cn.zenbedex.android.device.info;

import android.content.Context;

import cn.zenbedex.android.device.info.supplier.ThrowingSupplier;

public final class AppInfoCollector implements ThrowingSupplier {

    /**
     * This field is public and not final, so reassigning it changes what later get calls read.
     */
    public Context context;

    public AppInfoCollector(Context context) {
        this.context = context;
    }

    public static AppInfoCollector create(Context context) {
        return new AppInfoCollector(context);
    }

    @Override
    public Object get() {
        return InfoReader.readApp(context);
    }
}
