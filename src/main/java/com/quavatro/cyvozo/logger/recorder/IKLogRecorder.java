package com.quavatro.cyvozo.logger.recorder;

import android.util.Log;

/**
 * Records log lines that must be kept whatever the console switch says; they go to android.util.Log.
 */
public class IKLogRecorder {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable throwable) {
        Log.e(tag, msg, throwable);
    }
}
