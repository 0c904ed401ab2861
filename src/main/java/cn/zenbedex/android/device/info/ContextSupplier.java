/*
 * Holds a Context and, on each get, forwards it to DeviceInfoReader.readContextInfo, returning
 * that result as a plain Object; create is a static factory equal to the constructor.
 */
package cn.zenbedex.android.device.info;

import android.content.Context;

import cn.zenbedex.android.device.info.base.ThrowingSupplier;

public final class ContextSupplier implements ThrowingSupplier {
    public final Context context;

    public ContextSupplier(Context context) {
        this.context = context;
    }

    public static ContextSupplier create(Context context) {
        return new ContextSupplier(context);
    }

    @Override
    public Object get() {
        return DeviceInfoReader.readContextInfo(context);
    }
}
