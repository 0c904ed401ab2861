/*
 * Holds a Context and, on each get, returns whatever InfoReader.readSettings produces for it.
 */
package cn.zenbedex.android.device.info;

import android.content.Context;

import cn.zenbedex.android.device.info.supplier.ThrowingSupplier;

public final class SettingsInfoCollector implements ThrowingSupplier {

    /**
     * The field is public and mutable, so a later reassignment redirects subsequent reads.
     */
    public Context context;

    public SettingsInfoCollector(Context context) {
        this.context = context;
    }

    public static SettingsInfoCollector create(Context context) {
        return new SettingsInfoCollector(context);
    }


    @Override
    public Object get() {
        return InfoReader.readSettings(context);
    }
}
