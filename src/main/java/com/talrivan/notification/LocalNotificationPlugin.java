/*
 * Receives method-channel calls from Flutter and posts or clears local Android notifications.
 * onAttachedToEngine registers this handler and stores the application context that every later
 * call relies on. onMethodCall maps the method name to an action code. The two send actions differ
 * only in which activity intent becomes the tap target, and both go through
 * handleSendNotification. That method reads string arguments, fills a custom RemoteViews layout
 * and posts under an id derived from the "uid" argument. The cancel actions remove either one
 * fixed id or every notification.
 */
package com.talrivan.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.NotificationCompat;

public class LocalNotificationPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {
    public static final String NAME = "com.talrivan.cupid/local_notification";
    /**
     * Fallback notification id used when uid is missing, unparsable or not positive; it is also
     * the only id the single-cancel action removes.
     */
    public static final int NOTIFICATION_ID = 1000;
    public MethodChannel channel;
    public Context mContext;
    
    @Override
    public void onAttachedToEngine(@NonNull FlutterPluginBinding binding) {
        channel = new MethodChannel(binding.getBinaryMessenger(), NAME);
        channel.setMethodCallHandler(this);
        mContext = binding.getApplicationContext();
    }
    
    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
        channel.setMethodCallHandler(null);
    }
    
    /**
     * Returns "" when the key is absent, so missing arguments reach callers as empty strings; a
     * key that is present but mapped to null still yields null.
     */
    private String getParams(MethodCall call, String key) {
        if (call.hasArgument(key)) {
            return call.argument(key);
        }
        return "";
    }
    
    /**
     * decodeFile returns null for an empty or unreadable path, so the launcher icon is used in
     * those cases.
     */
    private Bitmap getLargeIcon(String path) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(mContext.getResources(),
                    R.mipmap.ic_launcher);
        }
        return bitmap;
    }
    
    /**
     * For example, "42" gives 42, while "0", "-5", "abc" or "" give 1000; digits beyond int range
     * throw NumberFormatException and also fall back.
     */
    private int getNotificationId(String uid) {
        int notificationId = NOTIFICATION_ID;
        if (!TextUtils.isEmpty(uid)) {
            try {
                int nid = Integer.parseInt(uid);
                notificationId = nid > 0 ? nid : NOTIFICATION_ID;
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return notificationId;
    }
    
    private void handleSendNotification(MethodCall call, MethodChannel.Result result, Intent intent) {
        try {
            if (mContext != null) {
                String localIcon = getParams(call, "icon");
                String title = getParams(call, "title");
                String desc = getParams(call, "desc");
                String deeplink = getParams(call, "deeplink");
                String uid = getParams(call, "uid");
                // The deeplink travels as an extra on the tap intent; an absent argument attaches
                // an empty string.
                intent.putExtra("cupidDeepLink",deeplink);
                // The notification id as request code gives each uid its own PendingIntent.
                // FLAG_UPDATE_CURRENT lets a repost under the same uid replace its extras.
                PendingIntent pi = PendingIntent.getActivity(mContext, getNotificationId(uid), intent, PendingIntent.FLAG_UPDATE_CURRENT);
                
                NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, "LxDefaultChannelId");
                RemoteViews remoteViews = new RemoteViews(mContext.getPackageName(), R.layout.notification_view);
                remoteViews.setTextViewText(R.id.notification_title, title);
                remoteViews.setTextViewText(R.id.notification_text, desc);
                remoteViews.setImageViewBitmap(R.id.notification_large_icon, getLargeIcon(localIcon));
                builder.setCustomContentView(remoteViews);
                builder.setSmallIcon(R.mipmap.ic_launcher);
                builder.setContentTitle(title);
                // Auto-cancel removes the notification once the user taps it.
                builder.setAutoCancel(true);
                builder.setDefaults(Notification.DEFAULT_ALL);
                builder.setPriority(Notification.PRIORITY_MAX);
                builder.setContentIntent(pi);
                builder.setWhen(System.currentTimeMillis());
                Notification notification = builder.build();
                // The id is derived again from the same uid, so it matches the PendingIntent
                // request code; posting again under that id replaces the earlier notification.
                NotificationManagerCompat.from(mContext).notify(getNotificationId(uid), notification);
                result.success(null);
            }
        } catch (Exception e) {
            // Any exception while building or posting is returned to Dart with code "-1" and the
            // exception message, or "" when the exception has no message.
            result.error("-1", e.getMessage() != null ? e.getMessage() : "", null);
        }
    }
    
    private Intent buildLauncherActivityIntent() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setComponent(new ComponentName(mContext, "com.talrivan.cupid.LauncherActivity"));
        // NEW_TASK together with CLEAR_TASK discards any existing task before the launcher
        // activity starts, so a tap always restarts the app from the launcher.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return intent;
    }

    private Intent buildMainActivityIntent() {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(mContext, "com.talrivan.cupid.MainActivity"));
        // RESET_TASK_IF_NEEDED brings an existing task forward instead of clearing it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        return intent;
    }
    
    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        // Method names not listed below leave action at -1, which matches no case in the second
        // switch.
        int action = -1;
        switch (call.method) {
            case "sendNotificationWithLauncher":
                action = 0;
                break;
            case "sendNotificationWithMain":
                action = 1;
                break;
            case "cancelNotification":
                action = 2;
                break;
            case "cancelAllNotification":
                action = 3;
                break;
        }
        switch (action) {
            case 0:
                handleSendNotification(
                    call, result, buildLauncherActivityIntent());
                break;
            case 1:
                handleSendNotification(
                    call, result, buildMainActivityIntent());
                break;
            case 2:
                // Removes only a notification posted under the fallback id 1000, meaning one sent
                // without a usable uid.
                NotificationManagerCompat.from(mContext).cancel(NOTIFICATION_ID);
                result.success(null);
                break;
            case 3:
                NotificationManagerCompat.from(mContext).cancelAll();
                result.success(null);
                break;
        }
    }
}
