package com.quavatro.ikpush.utils;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.talrivan.cupid.utils.ProcessUtil;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PushUtils {

    /**
     * Registrations run one after another, off the calling thread.
     */
    public static final ExecutorService sBackground = Executors.newSingleThreadExecutor();

    public static boolean isNotificationsEnabled(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        return manager != null && manager.areNotificationsEnabled();
    }

    public static void executeInBackground(Runnable runnable) {
        sBackground.execute(runnable);
    }

    public static boolean isMainProcess(Context context) {
        return ProcessUtil.isMainProcess(context);
    }

    /**
     * The application's manifest meta-data, or null.
     */
    public static Bundle getMetaData(Context context) {
        try {
            return context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * True when the app's tasks hold no activity besides the one asking (the app is not running):
     * a click then starts the app from its launcher.
     */
    public static boolean noOtherActivity(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return true;
        }
        int activities = 0;
        List<ActivityManager.AppTask> tasks = manager.getAppTasks();
        for (ActivityManager.AppTask task : tasks) {
            activities += task.getTaskInfo().numActivities;
        }
        return activities <= 1;
    }
}
