package com.wellara.core.network.utils;

import com.quavatro.cyvozo.logger.IKLog;

/**
 * Log of the network facade, written through the project logger under one tag.
 */
public class NetworkLogger {
    public static final String TAG = "IKNetwork";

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
