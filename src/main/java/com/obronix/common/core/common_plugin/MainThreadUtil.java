package com.obronix.common.core.common_plugin;

import android.os.Handler;
import android.os.Looper;

/** Runs the plugins' channel calls on the main thread (common_plugin and connsdk_plugin). */
public class MainThreadUtil {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static boolean isOnUiThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static void runOnUiThread(Runnable runnable) {
        MAIN.post(runnable);
    }
}
