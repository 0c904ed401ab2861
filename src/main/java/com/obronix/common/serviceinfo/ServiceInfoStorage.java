package com.obronix.common.serviceinfo;

import android.content.SharedPreferences;

import com.quavatro.cyvozo.base.utils.io.PreferenceStore;

/**
 * Where the service-info directory comes from, as the app last set it: the list URLs and hosts
 * of the public and test environments, and the environment in use (2 = test). Kept in the app's
 * preferences, so a new start uses them before the app sets them again.
 */
public class ServiceInfoStorage {
    public static final PreferenceStore.StringStore publicUrl = PreferenceStore.ofString("service_info_public_url", "");
    public static final PreferenceStore.StringStore testUrl = PreferenceStore.ofString("service_info_test_url", "");
    public static final PreferenceStore.StringStore publicHost = PreferenceStore.ofString("service_info_public_host", "");
    public static final PreferenceStore.StringStore testHost = PreferenceStore.ofString("service_info_test_host", "");
    public static final String KEY_PUBLIC_ENV = "service_info_public_env";

    public static String getPublicUrl() {
        return publicUrl.get();
    }

    public static void setPublicUrl(String url) {
        publicUrl.set(url);
    }

    public static String getTestUrl() {
        return testUrl.get();
    }

    public static void setTestUrl(String url) {
        testUrl.set(url);
    }

    public static String getPublicHost() {
        return publicHost.get();
    }

    public static void setPublicHost(String host) {
        publicHost.set(host);
    }

    public static String getTestHost() {
        return testHost.get();
    }

    public static void setTestHost(String host) {
        testHost.set(host);
    }

    public static int getPublicEnv() {
        return PreferenceStore.PREFERENCES_SUPPLIER.get().getInt(KEY_PUBLIC_ENV, 0);
    }

    public static void setPublicEnv(int env) {
        SharedPreferences.Editor editor = PreferenceStore.PREFERENCES_SUPPLIER.get().edit();
        editor.putInt(KEY_PUBLIC_ENV, env).apply();
    }
}
