/*
 * Holds the process-wide choice between test and production environment. globalUseTestEnv acts as
 * a master switch. When it is false, init and isTestEnv both give false whatever UserInfoPlugin
 * reports. When it is true, init copies that plugin's value into isUsingTestEnv.
 */
package com.talrivan.cupid;

import android.content.Context;

import com.quavatro.cyvozo.base.utils.io.PreferenceStore;

import io.flutter.plugins.UserInfoPlugin;

public class CupidConfig {
    public static final String ENV_PREFER = "key_is_test_env";

    public static PreferenceStore.BooleanStore sTestEnvStore;
    /**
     * Starts as true, so with the switch on isTestEnv reports true until init runs.
     */
    public static boolean isUsingTestEnv = true;

    static {
        sTestEnvStore = PreferenceStore.ofBoolean(ENV_PREFER, true);
    }

    public static boolean globalUseTestEnv;

    public static void init(Context context) {
        if (globalUseTestEnv) {
            isUsingTestEnv = UserInfoPlugin.getIsTestEnv(context);
        } else {
            isUsingTestEnv = false;
        }
        String message = "init: isUsingTestEnv:" + isUsingTestEnv;
    }

    public static boolean isTestEnv() {
        String message = "init: isUsingTestEnv:" + isUsingTestEnv;
        return globalUseTestEnv ? isUsingTestEnv : false;
    }
}
