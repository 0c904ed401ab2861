package cn.zenbedex.android.device.info;

import android.content.Context;

import cn.zenbedex.android.device.info.supplier.ThrowingSupplier;

/**
 *<p>
 * A supplier for context information.
 *</p>
 *
 */
public final class ContextInfoSupplier implements ThrowingSupplier {
    // Context for the supplier.
    public Context context;

    /**
     * Public Constructor.
     *
     * @param context Context to use.
     */
    public ContextInfoSupplier(Context context) {
        this.context = context;
    }

    /**
     * @param context The application context.
     * @return A new supplier for the given context.
     */
    public static ContextInfoSupplier create(Context context) {
        return new ContextInfoSupplier(context);
    }

    /**
     * Each call asks ContextInfoHelper again and caches nothing. The context field is public and
     * mutable, so reassigning it changes later results.
     */
    @Override
    public Object get() {
        return ContextInfoHelper.contextInfo(context);
    }
}
