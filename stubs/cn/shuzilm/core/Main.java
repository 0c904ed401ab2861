// Stand-in for the Shumeng (shuzilm) device-id SDK's cn.shuzilm.core.Main. The real SDK asks its
// servers for a device id (smid) and the system for the OAID, and answers through a Listener on a
// worker thread. With no device and no Shumeng service, the stand-in answers the same way with ids it
// makes once per install (random, kept in the app's private preferences), so they stay stable
// across starts and change on reinstall.
package cn.shuzilm.core;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Main {

    private static final String PREFS = "shuzilm_core";
    private static final String KEY_QUERY_ID = "query_id";
    private static final String KEY_OPEN_ANMS_ID = "open_anms_id";

    private static final ExecutorService sWorker = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "shuzilm-core");
        t.setDaemon(true);
        return t;
    });
    private static final Map<String, String> sConfig = new HashMap<>();
    private static volatile Context sContext;
    private static volatile String sApiKey;

    public static void init(Context context, String apiKey) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        sApiKey = apiKey;
    }

    /** Stores a setting (such as "url", "cdlmt", "pkglist"); 0 means accepted. */
    public static int setConfig(String key, String value) {
        if (key == null || key.isEmpty()) {
            return -1;
        }
        synchronized (sConfig) {
            sConfig.put(key, value);
        }
        return 0;
    }

    /** Answers the device id (smid) through the listener; null when init was never called. */
    public static void getQueryID(Context context, String channel, String message, int option, Listener listener) {
        answer(context, KEY_QUERY_ID, false, listener);
    }

    /** Answers the OAID through the listener; null when init was never called. */
    public static void getOpenAnmsID(Context context, Listener listener) {
        answer(context, KEY_OPEN_ANMS_ID, true, listener);
    }

    private static void answer(Context context, String key, boolean uuidForm, Listener listener) {
        if (listener == null) {
            return;
        }
        sWorker.execute(() -> {
            Context ctx = context != null ? context : sContext;
            if (ctx == null || sApiKey == null) {
                listener.handler(null);
                return;
            }
            listener.handler(installId(ctx, key, uuidForm));
        });
    }

    private static synchronized String installId(Context context, String key, boolean uuidForm) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(key, null);
        if (id == null) {
            String uuid = UUID.randomUUID().toString();
            id = uuidForm ? uuid : uuid.replace("-", "");
            prefs.edit().putString(key, id).commit();
        }
        return id;
    }
}
