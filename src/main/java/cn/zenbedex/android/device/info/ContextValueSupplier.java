/*
 * Lazily supplies a context-derived value: get passes the stored Context to
 * DeviceInfoReader.readContextValue and returns its result untyped, with nothing cached, so each
 * call invokes the reader again.
 */
package cn.zenbedex.android.device.info;

import android.content.Context;

import cn.zenbedex.android.device.info.base.ThrowingSupplier;

public final class ContextValueSupplier implements ThrowingSupplier {
    public final Context context;

    public ContextValueSupplier(Context context) {
        this.context = context;
    }

    public static ContextValueSupplier create(Context context) {
        return new ContextValueSupplier(context);
    }

    @Override
    public Object get() {
        return DeviceInfoReader.readContextValue(context);
    }
}
