/*
 * Holds the application and its context in static fields that the setters fill and every getter
 * reads. The two are set separately, so either may be null until its own setter runs.
 */
package com.quavatro.cyvozo.base.utils;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;

/**
 * The application and its context, set by the application at start and read everywhere else.
 */
public class GlobalContext {
    private static Context sAppContext;
    private static Application sApplication;

    public static void setAppContext(Context context) {
        sAppContext = context;
    }

    public static Context getAppContext() {
        return sAppContext;
    }

    public static void setApplication(Application application) {
        sApplication = application;
    }

    public static Application getApplication() {
        return sApplication;
    }

    /**
     * Both helpers dereference the app context, so they throw NullPointerException if called
     * before setAppContext.
     */
    public static String getPackageName() {
        return sAppContext.getPackageName();
    }

    public static ContentResolver getContentResolver() {
        return sAppContext.getContentResolver();
    }
}
