/*
 * Defers a context probe: get passes the Context kept from construction to
 * DeviceInfoReader.readContextProbe and repeats that call on every get instead of caching a
 * result.
 */
package cn.zenbedex.android.device.info;

import android.content.Context;

import cn.zenbedex.android.device.info.base.ThrowingSupplier;

public final class ContextProbeSupplier implements ThrowingSupplier {
    public final Context context;

    public ContextProbeSupplier(Context context) {
        this.context = context;
    }

    public static ContextProbeSupplier create(Context context) {
        return new ContextProbeSupplier(context);
    }

    @Override
    public Object get() {
        return DeviceInfoReader.readContextProbe(context);
    }
}
