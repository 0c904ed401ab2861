/*
 * Finds the Application and uses it to initialize the AppLifecycleTracker singleton, then answers
 * background-state queries through that same tracker.
 */
package com.quavatro.cyvozo.tracker.utils;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;

import com.quavatro.cyvozo.logger.IKLog;

import java.lang.reflect.Method;

import app.lifecycle2.AppLifecycleTracker;

/**
 * Activity 生命周期辅助类
 */
public class ActivityHelper {
    public static final String TAG = "ActivityHelper";

    public static final ActivityHelper sInstance = new ActivityHelper();

    public static ActivityHelper getInstance() {
        return sInstance;
    }

    @SuppressLint("PrivateApi")
    private Application getApplication() {
        try {
            Class<?> atClass = Class.forName("android.app.ActivityThread");
            Method method = atClass.getMethod("currentApplication");
            // currentApplication is static, so it is invoked with a null receiver; any failure on
            // this path is logged and turns into a null result.
            Application application = (Application) method.invoke(null, (Object[]) null);
            return application;
        } catch (Throwable e) {
            IKLog.e(TAG, "无法通过反射获取Application", new Object[0]);
        }

        return null;
    }

    /**
     * 使用 Application 初始化 {@link AppLifecycleTracker}
     */
    public void initIfNeed(Context context) {
        // Lookup order is the context itself, then its application context, then reflection; the
        // first Application found is used and the method returns.
        if (context instanceof Application) {
            AppLifecycleTracker.getInstance().init((Application) context);
            return;
        } else if (context != null) {
            context = context.getApplicationContext();
            if (context instanceof Application) {
                AppLifecycleTracker.getInstance().init((Application) context);
                return;
            }
        }

        Application application = getApplication();
        // If every lookup fails, the tracker is left uninitialized.
        if (application != null) {
            AppLifecycleTracker.getInstance().init(application);
        }
    }

    /**
     * 是否处于后台
     */
    public boolean isBackground() {
        // Relies on initIfNeed having run first; otherwise the answer is whatever the
        // uninitialized tracker reports.
        return AppLifecycleTracker.getInstance().isInBackground();
    }
}
