package com.obronix.common.serviceinfo;

import android.app.Application;

/**
 * The application whose assets hold the built-in service-info lists.
 */
public class ServiceInfoContext {
    private static Application sApplication;

    public static void setAppContext(Application application) {
        sApplication = application;
    }

    public static Application getAppContext() {
        return sApplication;
    }
}
