package cn.zenbedex.android.device.info;

import android.content.Context;

import cn.zenbedex.android.device.info.supplier.ThrowingSupplier;

/**
 * Like ContextInfoSupplier, but it calls contextInfoAlt. The context is fixed at construction.
 */
public final class SecondContextInfoSupplier implements ThrowingSupplier {
    public final Context context;

    /**
     * Public Constructor.
     *
     * @param context Context to use.
     */
    public SecondContextInfoSupplier(Context context) {
        this.context = context;
    }

    /**
     * @param context The application context.
     * @return A new supplier for the given context.
     */
    public static SecondContextInfoSupplier create(Context context) {
        return new SecondContextInfoSupplier(context);
    }

    /**
     * Keep this on contextInfoAlt, because switching the helper call changes what callers receive.
     */
    @Override
    public Object get() {
        return ContextInfoHelper.contextInfoAlt(this.context);
    }
}
