/*
 * Holds a Context and, on each get, returns whatever InfoReader.readSystem produces for it.
 */
package cn.zenbedex.android.device.info;

import android.content.Context;

import cn.zenbedex.android.device.info.supplier.ThrowingSupplier;

public final class SystemInfoCollector implements ThrowingSupplier {

    /**
     * The field is public and mutable, so a later reassignment redirects subsequent reads.
     */
    public Context context;

    public SystemInfoCollector(Context context) {
        this.context = context;
    }

    public static SystemInfoCollector create(Context context) {
        return new SystemInfoCollector(context);
    }

    @Override
    public Object get() {
        return InfoReader.readSystem(context);
    }
}
