package com.obronix.common.serviceinfo;

import com.quavatro.cyvozo.logger.IKLog;

/**
 * Conditions the service-info directory expects; a broken one is logged.
 */
public class Contract {
    public static final String TAG = "ServiceInfoContract";

    public static void warnIf(boolean condition, String format, Object... args) {
        if (condition) {
            IKLog.w(TAG, format, args);
        }
    }
}
