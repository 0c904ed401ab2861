/*
 * Bound service that can promote itself to the foreground with a notification whose title and text
 * the client supplies. A client binds, casts the returned IBinder to LocalBinder and calls
 * getService, then calls requestForeground, which builds the notification and calls
 * startForeground. Calling releaseForeground, or destroying the service, removes the notification.
 * Tapping the notification opens the app's main activity.
 */
package com.talrivan.videocall.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import com.talrivan.videocall.R;

import androidx.core.app.NotificationCompat;

public class GuardService extends Service {
    public static final int NOTIFICATION_ID = 999999;
    /**
     * Created in onCreate, which the system runs before onBind, so onBind hands out this instance
     * rather than null.
     */
    public IBinder mBinder;

    public class LocalBinder extends Binder {
        public GuardService getService() {
            return GuardService.this;
        }
    }

    //绑定后打开前台守护进程
    public void requestForeground(String api, String parameter) {
        Notification notification = createForegroundNotification(api, parameter);
        // Reusing NOTIFICATION_ID means a second request replaces the shown notification instead
        // of adding another.
        startForeground(NOTIFICATION_ID, notification);
    }

    //关闭前台守护进程
    public void releaseForeground() {
        // Passing true also removes the notification, not just the foreground state.
        stopForeground(true);
    }

    //创建通知
    private Notification createForegroundNotification(String api, String parameter) {
        final String CHANNEL_ONE_ID = "LxGuardChannelId";

        NotificationManager notificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
        // Channels are required from Android 8.0; creating one again with the same ID adds no
        // duplicate, so each request can safely run this.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ONE_NAME = getString(R.string.video_call_guard_notification_channel);
            NotificationChannel notificationChannel = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notificationChannel = new NotificationChannel(CHANNEL_ONE_ID,
                        CHANNEL_ONE_NAME, NotificationManager.IMPORTANCE_HIGH);
                notificationChannel.setDescription(CHANNEL_ONE_NAME);
            }

            if (notificationManager != null) notificationManager.createNotificationChannel(notificationChannel);
        }
        // Before 8.0 the builder ignores the channel ID, so one builder call serves both cases.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ONE_ID);
        notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);
        notificationBuilder.setContentTitle(api);
        notificationBuilder.setContentText(parameter);
        long when = System.currentTimeMillis();
        notificationBuilder.setWhen(when);

        // Passing null adds no deep-link extra, so a tap only brings up the main activity.
        notificationBuilder.setContentIntent(buildPendingIntent(this, null));
        return notificationBuilder.build();
    }

    private PendingIntent buildPendingIntent(Context context, String deeplink) {
        Intent intent = new Intent();
        // ComponentName takes the package from the context, so this class name is looked up inside
        // this app's own package.
        intent.setComponent(new ComponentName(context, "com.talrivan.cupid.MainActivity"));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        if (deeplink != null) {
            intent.putExtra("cupidDeepLink", deeplink);
        }
        // With a fixed request code and FLAG_UPDATE_CURRENT, each call returns the same
        // PendingIntent and overwrites its extras with the latest intent's.
        int requestCode = 1;
        return PendingIntent.getActivity(this, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        mBinder = new LocalBinder();
    }

    @Override
    public void onDestroy() {
        // Removes the notification even when the client never called releaseForeground.
        stopForeground(true);
        super.onDestroy();
    }
}
