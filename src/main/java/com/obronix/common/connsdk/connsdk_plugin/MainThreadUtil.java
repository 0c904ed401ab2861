package com.obronix.common.connsdk.connsdk_plugin;

import android.os.Handler;
import android.os.Looper;

/** Runs the plugin's channel calls on the main thread. */
class MainThreadUtil {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    static boolean isOnUiThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    static void runOnUiThread(Runnable runnable) {
        MAIN.post(runnable);
    }
}
