/*
 * Sets the launcher badge count on MIUI-family launchers by posting a notification whose number
 * carries the count. The public update call hands off to a private helper. The helper creates a
 * "badge" notification channel on Android O and later, then builds a notification that opens the
 * launcher activity. Through reflection it also sets a message count on an extra notification
 * object, and finally posts the notification under id 0.
 */
package com.talrivan.badge.platform;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.talrivan.badge.R;
import com.talrivan.badge.utils.ComponentNameUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

import androidx.core.app.NotificationCompat;

public class XiaoMiBadge implements Badge {

    private boolean changeBadgeNumber(Context context, int number) {
        NotificationManager nManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Without the notification service nothing can be posted, so the caller gets false.
        if (nManager == null) {
            return false;
        }

        // Channels exist only from API 26, and the builder below must name this same "badge"
        // channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String str = "badge";
            NotificationChannel channel = new NotificationChannel(str, str, NotificationManager.IMPORTANCE_DEFAULT);
            channel.setShowBadge(true);
            nManager.createNotificationChannel(channel);
        }

        ComponentName componentName = ComponentNameUtil.getLauncherComponentName(context);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, new Intent().setComponent(componentName), 0);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "badge");
        builder.setContentTitle("");
        builder.setContentText("");
        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setAutoCancel(true);
        builder.setContentIntent(pendingIntent);
        builder.setNumber(number);
        builder.setPriority(Notification.PRIORITY_HIGH);
        Notification notification = builder.build();
        // If the reflected field or method is absent, the exception is printed and the
        // notification still posts, with setNumber alone carrying the count.
        try {
            Field field = notification.getClass().getDeclaredField("extraNotification");
            Object extraNotification = field.get(notification);
            Method method = extraNotification.getClass().getDeclaredMethod("setMessageCount", int.class);
            method.invoke(extraNotification, number);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The fixed id 0 makes each update replace the previous badge notification instead of
        // adding another.
        nManager.notify(0, notification);
        return true;
    }

    @Override
    public List<String> getSupportLaunchers() {
        // Launcher package names this badge implementation declares it supports.
        return Arrays.asList(
                "com.miui.miuilite",
                "com.miui.home",
                "com.miui.miuihome",
                "com.miui.miuihome2",
                "com.miui.mihome",
                "com.miui.mihome2",
                "com.i.miui.launcher"
        );
    }

    @Override
    public boolean updateBadgeCount(Context context, int count) {
        // Returns true once the notification is posted, and false only when no notification
        // manager is available.
        return changeBadgeNumber(context, count);
    }
}
