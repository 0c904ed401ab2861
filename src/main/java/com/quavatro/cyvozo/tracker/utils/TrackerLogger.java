/*
 * Forwards tracker log messages to IKLog at the matching level, all under the one tag IKTracker so
 * they can be filtered together.
 */
package com.quavatro.cyvozo.tracker.utils;

import com.quavatro.cyvozo.logger.IKLog;

/**
 * iktrack 日志, 输出到 {@link IKLog}
 */
public class TrackerLogger {

    public static final String TAG = "IKTracker";

    public static void v(String msg) {
        IKLog.v(TAG, msg);
    }

    public static void d(String msg) {
        IKLog.d(TAG, msg);
    }

    public static void i(String msg) {
        IKLog.i(TAG, msg);
    }

    public static void w(String msg) {
        IKLog.w(TAG, msg);
    }

    public static void e(String msg) {
        IKLog.e(TAG, msg);
    }
}
