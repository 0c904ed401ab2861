/*
 * Holds one Context in a static volatile field and exposes shortcuts through it to system
 * services, resources and package data. setPluginContext must run before the service, resource and
 * package accessors are used. Those accessors dereference the stored context with no null check
 * and would throw NullPointerException if it were unset. Because the field is volatile, a context
 * set on one thread is visible to getters on other threads. Each service getter casts the result
 * of getSystemService to the matching manager type.
 */
package com.talrivan.reshape;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

/**
 * 上下文
 */
@SuppressWarnings("unused")
public final class PluginContext {

    /**
     * 应用上下文
     */
    @SuppressLint("StaticFieldLeak")
    public static volatile Context appContext;

    /**
     * 获取闹钟管理器
     *
     * @return 闹钟管理器
     */
    public static AlarmManager getAlarmManager() {
        // Goes through getPluginContext, which returns the same field that the direct appContext
        // accessors read, so both styles see the same value.
        return (AlarmManager) getPluginContext().getSystemService(Context.ALARM_SERVICE);
    }

    /**
     * 获取活动管理器
     */
    public static ActivityManager getActivityManager() {
        return (ActivityManager) getPluginContext().getSystemService(Context.ACTIVITY_SERVICE);
    }

    /**
     * 获取应用程序信息
     *
     * @return 应用程序信息
     */
    public static ApplicationInfo getApplicationInfo() {
        return appContext.getApplicationInfo();
    }

    /**
     * 获取连接管理器
     */
    public static ConnectivityManager getConnectivityManager() {
        return (ConnectivityManager) getPluginContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * 获取内容解析器
     *
     * @return 内容解析器
     */
    public static ContentResolver getContentResolver() {
        return appContext.getContentResolver();
    }

    /**
     * 获取作业管理器（Android L 及以上）
     *
     * @return 作业管理器
     */
    @SuppressWarnings("unused")
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static JobScheduler getJobScheduler() {
        // JOB_SCHEDULER_SERVICE exists only from API 21, as the TargetApi annotation marks, so
        // callers on older releases must not reach this.
        return (JobScheduler) getPluginContext().getSystemService(Context.JOB_SCHEDULER_SERVICE);
    }

    /**
     * 获取通知管理器
     *
     * @return 通知管理器
     */
    public static NotificationManager getNotificationManager() {
        return (NotificationManager) getPluginContext().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * 获取包管理器
     *
     * @return 包管理器
     */
    public static PackageManager getPackageManager() {
        return getPluginContext().getPackageManager();
    }

    /**
     * 获取包名称
     *
     * @return 包名称
     */
    public static String getPackageName() {
        return appContext.getPackageName();
    }

    /**
     * 获取插件的上下文
     */
    public static Context getPluginContext() {
        return appContext;
    }

    /**
     * 获取资源管理器
     *
     * @return 资源管理器
     */
    public static Resources getResources() {
        return appContext.getResources();
    }

    /**
     * 获取字符串
     *
     * @param stringId 字符串ID
     * @return 字符串
     */
    public static String getString(int stringId) {
        // This overload returns the raw resource string; the varargs overload below applies
        // formatArgs to the string's format placeholders.
        return getPluginContext().getResources().getString(stringId);
    }

    /**
     * 获取字符串
     *
     * @param stringId   字符串ID
     * @param formatArgs 字符串格式化参数
     * @return 字符串
     */
    public static String getString(int stringId, Object... formatArgs) {
        return getPluginContext().getResources().getString(stringId, formatArgs);
    }

    /**
     * 获取电话管理器
     *
     * @return 电话管理器
     */
    public static TelephonyManager getTelephonyManager() {
        return (TelephonyManager) getPluginContext().getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * 获取Wi-Fi管理器
     *
     * @return Wi-Fi管理器
     */
    @SuppressWarnings("unused")
    @SuppressLint("WifiManagerLeak")
    public static WifiManager getWifiManager() {
        return (WifiManager) getPluginContext().getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * 获取窗口管理器
     *
     * @return 窗口管理器
     */
    public static WindowManager getWindowManager() {
        return (WindowManager) getPluginContext().getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * 是否调试
     *
     * @return {@code true}: 是<br>{@code false}: 否
     */
    public static boolean isDebug() {
        // Hard-coded to false, so any branch keyed on this flag never takes its debug path.
        return false;
    }

    /**
     * 保存插件的上下文
     *
     * @param pluginContext 插件的上下文
     */
    public static void setPluginContext(Context pluginContext) {
        // Replaces any earlier context. Passing an application context rather than an activity
        // keeps the static field from holding a screen in memory.
        appContext = pluginContext;
    }
}
