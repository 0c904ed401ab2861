/*
 * Keeps two boolean preference flags: privacy agreement, which defaults to false, and first
 * startup, which defaults to true.
 */
package com.talrivan.cupid.utils;

import com.quavatro.cyvozo.base.utils.io.PreferenceStore;

public class PrivacyUtils {

    public static final String PRIVACY_PREFFER = "duiyuan.privacy";
    public static final String FIRST_STARTUP = "duiyuan.first_startup";

    /**
     * clearAgreed resets this flag to false, the same value as the default.
     */
    public static PreferenceStore.BooleanStore sPrivacyStore = PreferenceStore.ofBoolean(PRIVACY_PREFFER, false);
    public static PreferenceStore.BooleanStore sFirstStartupStore = PreferenceStore.ofBoolean(FIRST_STARTUP, true);

    public static void setAgreed() {
        sPrivacyStore.set(true);
    }

    public static void clearAgreed() {
        sPrivacyStore.set(false);
    }

    public static boolean isAgreed() {
        return sPrivacyStore.get();
    }

    public static boolean isFirstStartup(){
        return sFirstStartupStore.get();
    }

    /**
     * Once set to false, isFirstStartup reads false from the store until the value is changed
     * again.
     */
    public static void updateFirstStartup(){
        sFirstStartupStore.set(false);
    }
}
