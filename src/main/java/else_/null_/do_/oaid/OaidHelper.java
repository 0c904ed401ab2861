/*
 * Lazily created singleton that picks an IdSupplier from the upper-cased device manufacturer and
 * drives it through init, isSupported and getOaid. initProvider must run before getCachedOaid can
 * return anything, because it stores the application context and sets providerSupported. getOaid
 * does both steps in order. loadOaidAsync runs getOaid on a new thread and saves the result with
 * PrefsHelper.
 */
package else_.null_.do_.oaid;

import android.content.Context;
import android.os.Build;

import app.net.util.PrefsHelper;

/**
 * OAID 工具类
 */
public class OaidHelper {

    public static OaidHelper instance;

    public Context context;

    public IdSupplier provider;
    public boolean providerLoaded;
    public boolean providerSupported;

    public OaidHelper() {
        String manufacture = Build.MANUFACTURER.toUpperCase();
        // Every later use checks provider for null or reaches it only after loadProvider
        // succeeded, so a null provider simply reads as unsupported.
        provider = IdProviderFactory.create(manufacture);
        providerLoaded = false;
        providerSupported = false;
    }

    public static OaidHelper getInstance() {
        if (instance == null)
            instance = new OaidHelper();
        return instance;
    }

    /**
     * 获取OAID
     *
     * @param context Context
     * @return OAID
     */
    public final String getOaid(Context context) {
        // 初始化
        initProvider(context);

        // providerSupported reflects the latest initProvider call, so a failed probe makes this
        // return null without asking the provider.
        if (providerSupported) {
            return getCachedOaid();
        }

        return null;
    }

    /**
     * 获取缓存的OAID
     *
     * @return OAID
     */
    public final String getCachedOaid() {
        try {
            if (context != null && provider != null && providerSupported) {
                return provider.getOaid(context);
            }
        } catch (Throwable e) {
        }
        return null;
    }

    /**
     * 初始化
     *
     * @param context Context
     */
    public final void initProvider(Context context) {
        if (provider != null && context != null) {
            // The application context is kept rather than the caller's, so the singleton holds no
            // activity; with a null argument the earlier stored context stays.
            this.context = context.getApplicationContext();
        }

        // loadProvider reads the stored context field, not the parameter, so it can succeed on a
        // context saved by an earlier call.
        this.providerLoaded = loadProvider();
        if (this.providerLoaded) {
            // When loading fails, providerSupported keeps whatever value it had before.
            this.providerSupported = provider.isSupported(this.context);
        }
    }

    /**
     * 加载OAID ID provider
     *
     * @return true代表成功，false代表失败
     */
    public final boolean loadProvider() {
        boolean result = false;
        try {
            if (context != null && provider != null) {
                // An exception thrown by init counts as failure.
                result = provider.init(context);
            }
        } catch (Throwable e) {
        }
        return result;
    }

    /**
     * 异步获取OAID
     *
     * @param context Context
     */
    public void loadOaidAsync(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // ServiceIdProvider.isSupported waits on a latch until its service connects,
                    // so running getOaid here keeps that wait off the caller's thread.
                    String oaid = fetchOaid(OaidHelper.this, context);
                    // A null OAID is passed to save as is; any exception from fetching or saving
                    // is swallowed.
                    PrefsHelper.save(context, PrefsHelper.key, oaid);
                } catch (Exception e) {
                }
            }
        }).start();
    }

    public static String fetchOaid(OaidHelper helper, Context context) {
        return helper.getOaid(context);
    }


}
