/*
 * Reads and writes string values by key through two stores: a named store reached through a
 * Context (try__2) and JSON text loaded by name (if_.do__4). Readers pass any non-empty stored
 * text through for_.try__4 with the key from for_.do__4, and writers pass the value through
 * for_.if__3 with that same key before storing it. All four methods swallow every Throwable, so a
 * failure shows only as a null result or as no effect. The two JSON-based methods are static
 * synchronized, so they never run at the same time as each other.
 */
package com.alipay.apmobilesecuritysdk.f;

import android.content.Context;
import android.os.Environment;

import app.sdk.core.util.hash.for_;
import else_.do_.do_.if_.new_.if_;
import else_.do_.do_.if_.new_.try__2;
import app.pay.sdk.util.common.do_;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class a {
    /**
     * Returns null if the context is null, if name or key fails do_.for__3, if nothing usable is
     * read, or if any step throws.
     */
    public static String a(Context context, String name, String key) {
        if (!(context == null || do_.for__3(name) || do_.for__3(key))) {
            try {
                String read = try__2.do__4(context, name, key, "");
                if (!do_.for__3(read)) {
                    return for_.try__4(for_.do__4(), read);
                }
            } catch (Throwable e) {
            }
        }
        return null;
    }

    public static synchronized String a(String jsonName, String key) {
        if (!do_.for__3(jsonName) && !do_.for__3(key)) {
            try {
                String load = if_.do__4(jsonName);
                if (!do_.for__3(load)) {
                    // getString throws when the key is absent, and the catch below turns that into
                    // a null return.
                    String optString = new JSONObject(load).getString(key);

                    if (!do_.for__3(optString)) {
                        return for_.try__4(for_.do__4(), optString);
                    }
                }
            } catch (Throwable e) {
            }
        }
        return null;
    }

    public static void a(Context context, String name, String key, String value) {
        if (!do_.for__3(name) && !do_.for__3(key) && context != null) {
            try {
                String encrypt = for_.if__3(for_.do__4(), value);
                Map<String, String> hashMap = new HashMap<>();
                hashMap.put(key, encrypt);
                try__2.if__3(context, name, hashMap);
            } catch (Throwable e) {
            }
        }
    }

    public static synchronized void a(String fileName, String key, String value) {
        if (!do_.for__3(fileName) && !do_.for__3(key)) {
            try {
                JSONObject existingJson;
                String load = if_.do__4(fileName);
                // Loaded text that fails to parse falls back to an empty object, so keys already
                // stored under this name are not carried into the new JSON.
                if (do_.case__4(load)) {
                    try {
                        existingJson = new JSONObject(load);
                    } catch (Exception e) {
                        existingJson = new JSONObject();
                    }
                } else {
                    existingJson = new JSONObject();
                }
                existingJson.put(key, for_.if__3(for_.do__4(), value));
                String jsonStr = existingJson.toString();
                try {
                    // A failure here is ignored so that the external-storage cleanup below still
                    // runs.
                    System.clearProperty(fileName);
                } catch (Throwable e) {
                }
                // drop the copy kept on external storage
                if (else_.do_.do_.if_.new_.for_.if__3()) {
                    String path = ".SystemConfig" + File.separator + fileName;
                    try {
                        if (else_.do_.do_.if_.new_.for_.if__3()) {
                            File file = new File(Environment.getExternalStorageDirectory(), path);
                            // Only a regular file is deleted, and a directory at that path is left
                            // alone.
                            if (file.exists() && file.isFile()) {
                                file.delete();
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            } catch (Throwable e) {
            }
        }
    }
}
