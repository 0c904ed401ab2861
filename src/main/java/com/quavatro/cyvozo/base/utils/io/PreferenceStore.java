/*
 * Typed handles on single keys of one private preferences file. Each get, set and clear fetches
 * SharedPreferences through PREFERENCES_SUPPLIER, so the app context must be set before the first
 * access, not before construction. Writes use apply, which updates memory at once and writes to
 * disk in the background.
 */
package com.quavatro.cyvozo.base.utils.io;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.common.base.Supplier;
import com.quavatro.cyvozo.base.utils.GlobalContext;

/**
 * One stored value in the app's SharedPreferences. Stores may be made before the application
 * context is set: the preferences are looked up from {@link GlobalContext} on each use.
 */
public abstract class PreferenceStore<T> {
    public static final String PREFERENCES_NAME = "cyvozo_preferences";

    /**
     * Not memoized, so getSharedPreferences is called on every use. It throws NullPointerException
     * while GlobalContext has no app context.
     */
    public static final Supplier<SharedPreferences> PREFERENCES_SUPPLIER = () ->
            GlobalContext.getAppContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);

    protected final String key;
    protected final T defaultValue;

    protected PreferenceStore(String key, T defaultValue) {
        this.key = key;
        this.defaultValue = defaultValue;
    }

    public static BooleanStore ofBoolean(String key, boolean defaultValue) {
        return new BooleanStore(key, defaultValue);
    }

    public static StringStore ofString(String key, String defaultValue) {
        return new StringStore(key, defaultValue);
    }

    public abstract T get();

    public abstract void set(T value);

    /**
     * After removal, get returns the default again.
     */
    public void clear() {
        PREFERENCES_SUPPLIER.get().edit().remove(key).apply();
    }

    public static class BooleanStore extends PreferenceStore<Boolean> {
        BooleanStore(String key, boolean defaultValue) {
            super(key, defaultValue);
        }

        @Override
        public Boolean get() {
            // defaultValue is returned when the key is absent. A value of another type stored
            // under the same key makes getBoolean throw ClassCastException.
            return PREFERENCES_SUPPLIER.get().getBoolean(key, defaultValue);
        }

        @Override
        public void set(Boolean value) {
            // A null Boolean throws NullPointerException when unboxed here.
            PREFERENCES_SUPPLIER.get().edit().putBoolean(key, value).apply();
        }
    }

    public static class StringStore extends PreferenceStore<String> {
        StringStore(String key, String defaultValue) {
            super(key, defaultValue);
        }

        @Override
        public String get() {
            return PREFERENCES_SUPPLIER.get().getString(key, defaultValue);
        }

        @Override
        public void set(String value) {
            // Storing null removes the key, so get then returns the default.
            PREFERENCES_SUPPLIER.get().edit().putString(key, value).apply();
        }
    }
}
