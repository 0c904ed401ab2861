package com.obronix.common.network;

import android.content.Context;

/**
 * The application context of the nvwa network module, set when NetworkComponent installs it.
 */
public class NetworkContext {
    private static Context sAppContext;

    public static void setAppContext(Context context) {
        sAppContext = context;
    }

    public static Context getAppContext() {
        return sAppContext;
    }
}
