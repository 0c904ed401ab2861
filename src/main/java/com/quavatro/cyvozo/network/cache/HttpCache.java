package com.quavatro.cyvozo.network.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.quavatro.cyvozo.base.utils.GlobalContext;

/**
 * Successful responses by cache key, with the time they were saved, kept in the app's
 * preferences.
 */
public class HttpCache {
    public static final String PREFERENCES_NAME = "network_http_cache";
    public static final String TIME_SUFFIX = "#time";

    /**
     * One saved response.
     */
    public static class Entry {
        public final String json;
        public final long time;

        public Entry(String json, long time) {
            this.json = json;
            this.time = time;
        }
    }

    private static SharedPreferences preferences() {
        return GlobalContext.getAppContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static void saveCache(String key, String json) {
        preferences().edit().putString(key, json).putLong(key + TIME_SUFFIX, System.currentTimeMillis()).apply();
    }

    /**
     * null when nothing is saved under the key.
     */
    public static Entry getCache(String key) {
        SharedPreferences preferences = preferences();
        String json = preferences.getString(key, null);
        return json == null ? null : new Entry(json, preferences.getLong(key + TIME_SUFFIX, 0));
    }

    public static void destroyCache() {
        preferences().edit().clear().apply();
    }
}
