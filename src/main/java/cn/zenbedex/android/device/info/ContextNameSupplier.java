package cn.zenbedex.android.device.info;

import android.content.Context;

import cn.zenbedex.android.device.info.supplier.ThrowingSupplier;

public final class ContextNameSupplier implements ThrowingSupplier {

    public final Context context;

    /**
     * Public Constructor.
     *
     * @param context Context to use.
     */
    public ContextNameSupplier(Context context) {
        this.context = context;
    }

    /**
     * @param context The application context.
     * @return A new supplier for the given context.
     */
    public static ContextNameSupplier create(Context context) {
        return new ContextNameSupplier(context);
    }

    /**
     * Recomputed on every call from the context given at construction; nothing is cached between
     * calls.
     */
    @Override
    public Object get() {
        return ContextInfoHelper.contextName(context);
    }
}
