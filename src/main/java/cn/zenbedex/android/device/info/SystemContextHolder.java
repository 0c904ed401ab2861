/*
 * Puts a call to DeviceInfoCollector.systemContextValue behind the ThrowingSupplier interface: the
 * Context is captured at construction and used only when get runs.
 */
package cn.zenbedex.android.device.info;

import android.content.Context;

import cn.zenbedex.android.device.info.device.ThrowingSupplier;

public final class SystemContextHolder implements ThrowingSupplier {

    public final Context context;

    public SystemContextHolder(Context context) {
        this.context = context;
    }

    public static SystemContextHolder create(Context context) {
        return new SystemContextHolder(context);
    }

    @Override
    public Object get() {
        return DeviceInfoCollector.systemContextValue(this.context);
    }
}
