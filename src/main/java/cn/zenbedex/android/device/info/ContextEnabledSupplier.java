package cn.zenbedex.android.device.info;

import android.content.Context;

import cn.zenbedex.android.device.info.supplier.ThrowingSupplier;

public final class ContextEnabledSupplier implements ThrowingSupplier {
    public final Context context;

    public ContextEnabledSupplier(Context context) {
        this.context = context;
    }

    /**
     * @return If the supplier's context is enabled or not.
     */
    public Boolean isEnabled() {
        // Boxed to Boolean so get() can hand it back as an Object.
        return ContextInfoHelper.isContextEnabled(context);
    }

    @Override
    public Object get() throws Throwable {
        return isEnabled();
    }

    /**
     * @param context The application context.
     * @return A supplier for context enabled status.
     */
    public static ContextEnabledSupplier create(Context context) {
        return new ContextEnabledSupplier(context);
    }
}
