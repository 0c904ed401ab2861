/*
 * Posts and cancels a status-bar notification at the request of Dart code over a Flutter method
 * channel. onMethodCall picks the action by method name. The two send methods differ only in the
 * Intent they pass to handleSendNotification. That method reads string arguments, puts the deep
 * link on the Intent, wraps it in a PendingIntent and posts a notification built on a custom
 * RemoteViews layout. The context and channel come from registerWith, which uses the activity, or
 * from onAttachedToEngine, which uses the application context, and one of them must run before any
 * call arrives.
 */
package io.flutter.plugins;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.RemoteViews;

import com.talrivan.cupid.R;
import com.talrivan.cupid.LauncherActivity;
import com.talrivan.cupid.MainActivity;
import com.quavatro.cyvozo.logger.IKLog;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import io.flutter.app.FlutterActivity;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class NotificationPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {

    public final static String NAME = "com.talrivan.cupid/notification";

    /**
     * Used as the notification id and PendingIntent request code when uid is missing, empty or
     * "0"; cancelNotification removes only this id, so notifications posted under another uid go
     * away only through cancelAllNotification.
     */
    public static final int NOTIFICATION_ID = 1000;

    public Context mContext;

    public MethodChannel channel;

    /**
     * Older embedding path: the activity serves as the context and the channel is bound to its
     * FlutterView, held only in a local variable rather than the channel field.
     */
    public static void registerWith(FlutterActivity activity) {
        if (activity.hasPlugin(NAME)) {
            return;
        }
        NotificationPlugin plugin = new NotificationPlugin();
        plugin.mContext = activity;
        final MethodChannel channel = new MethodChannel(activity.getFlutterView(), NAME);
        channel.setMethodCallHandler(plugin);
    }

    @Override
    public void onAttachedToEngine(FlutterPluginBinding flutterPluginBinding) {
        channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), NAME);
        channel.setMethodCallHandler(this);
        mContext = flutterPluginBinding.getApplicationContext();
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        channel.setMethodCallHandler(null);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        switch (call.method) {
            case "sendNotificationWithLauncher":
                handleSendNotification(call, result, buildLauncherActivityIntent());
                break;
            case "sendNotificationWithMain":
                handleSendNotification(call, result, buildMainActivityIntent());
                break;
            case "cancelNotification":
                NotificationManagerCompat.from(mContext).cancel(NOTIFICATION_ID);
                result.success(null);
                break;
            case "cancelAllNotification":
                NotificationManagerCompat.from(mContext).cancelAll();
                result.success(null);
                break;
            default:
                result.notImplemented();
        }
    }

    /**
     * Every failure inside the try, including argument parsing, reaches the Dart side as error
     * code "-1" with the exception message, or an empty string when there is none.
     */
    private void handleSendNotification(MethodCall call, MethodChannel.Result result, Intent intent) {
        try {
            if (mContext == null) return;

            String icon = getParams(call, "icon");
            String title = getParams(call, "title");
            String ctx = getParams(call, "desc");
            // A uid of "42" gives id 42, an absent uid gives "" and so 0, which maps to 1000; a
            // non-numeric uid such as "abc" throws NumberFormatException, which the catch below
            // reports.
            int uid = !"".equals(getParams(call, "uid")) ? Integer.valueOf(getParams(call, "uid")) : 0;
            intent.putExtra("cupidDeepLink", getParams(call, "deeplink"));
            // The request code follows the notification id, so each notification keeps its own
            // PendingIntent and "cupidDeepLink" extra; FLAG_UPDATE_CURRENT refreshes the extra
            // only when the same id is posted again.
            PendingIntent pendingIntent = PendingIntent.getActivity(mContext, uid == 0 ? NOTIFICATION_ID : uid, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            // From Android 8 on, a notification is shown only if a channel with this id already
            // exists on the device.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, "LxDefaultChannelId");

            // The collapsed view shows the title, the "desc" text and the bitmap from
            // getLargeIcon, which falls back to the launcher icon.
            RemoteViews contentView = new RemoteViews(mContext.getPackageName(), R.layout.notification_view);
            contentView.setTextViewText(R.id.notification_title, title);
            contentView.setTextViewText(R.id.notification_text, ctx);
            contentView.setImageViewBitmap(R.id.notification_large_icon, getLargeIcon(icon));
            builder.setCustomContentView(contentView);

            builder.setSmallIcon(R.mipmap.ic_launcher);
            builder.setContentTitle(title);
            // Tapping the notification fires the PendingIntent and also removes the notification.
            builder.setAutoCancel(true);
            builder.setPriority(Notification.PRIORITY_LOW);//设置该通知优先级

            // 使用通知默认的状态，比如系统默认声音，提示
            // 取值DEFAULT_VIBRATE震动，DEFAULT_ALL全部，DEFAULT_LIGHTS（呼吸灯），DEFAULT_SOUND（提示音）
            builder.setDefaults(Notification.DEFAULT_VIBRATE);
            builder.setContentIntent(pendingIntent);
            builder.setWhen(System.currentTimeMillis());

            Notification notification = builder.build();
            // Posting again with the same id replaces the earlier notification, matching the
            // PendingIntent reuse above.
            NotificationManagerCompat.from(mContext).notify(uid == 0 ? NOTIFICATION_ID : uid, notification);

            result.success(null);

        } catch (Exception e) {
            String reason = "";
            if (e.getMessage() != null) {
                reason = e.getMessage();
            }
            result.error("-1", reason, null);
        }
    }

    /**
     * CLEAR_TASK drops any existing task of the app, so the launcher activity starts on a fresh
     * stack.
     */
    private Intent buildLauncherActivityIntent() {
        Intent intent = new Intent(mContext, LauncherActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return intent;
    }

    /**
     * Shaped like a launcher-icon tap; RESET_TASK_IF_NEEDED brings an existing task forward
     * instead of clearing it.
     */
    private Intent buildMainActivityIntent() {
        Intent i = new Intent(Intent.ACTION_MAIN);
        i.addCategory(Intent.CATEGORY_LAUNCHER);
        i.setComponent(new ComponentName(mContext, MainActivity.class));
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        return i;
    }

    /**
     * Missing keys give "", but a key present with a null value gives null; for uid that makes
     * Integer.valueOf(null) throw, which the caller's catch reports.
     */
    private String getParams(MethodCall call, String key) {
        return call.hasArgument(key) ? (String) call.argument(key) : "";
    }

    /**
     * BitmapFactory.decodeFile returns null for an empty path, a missing file or undecodable data,
     * and that null is what triggers the launcher-icon fallback.
     */
    private Bitmap getLargeIcon(String path) {
        Bitmap largeIcon = null;
        try {
            largeIcon = BitmapFactory.decodeFile(path);
        } catch (Exception e) {
            IKLog.i("getNotificationAvatar Failed:%s", null == e.getMessage() ? "unknown reason" : e.getMessage());
        }
        if (largeIcon == null) {
            largeIcon = BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.ic_launcher);
        }
        return largeIcon;
    }
}
