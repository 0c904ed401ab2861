package com.obronix.common.baselibcomponent.util;

import android.content.Context;

/**
 * The application context of the nvwa SDK, set by BaseLibComponent at app start.
 */
public class NvwaGlobalContext {
    private static Context sAppContext;

    public static void setAppContext(Context context) {
        sAppContext = context;
    }

    public static Context getAppContext() {
        return sAppContext;
    }
}
