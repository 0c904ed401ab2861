/*
 * Receives JPush callbacks and forwards their payloads to the app's push handlers. Custom messages
 * go to PassThroughHandler, opened notifications with extras go to NotificationHandler, and a new
 * registration id is registered by user id and/or by device id according to static fields of
 * JPushLoader.
 */
package com.quavatro.ikpush.platform.jpush;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.service.JPushMessageReceiver;

import com.quavatro.ikpush.handler.notification.NotificationHandler;
import com.quavatro.ikpush.handler.passthrough.PassThroughHandler;
import com.quavatro.ikpush.register.RegisterHelper;
import com.quavatro.cyvozo.logger.IKLog;

import org.json.JSONException;
import org.json.JSONObject;

public class JPushMessageReceiver2 extends JPushMessageReceiver {
    /**
     * Returns true only for a non-empty string that parses as a JSON object; parse failures are
     * logged and return false.
     */
    public static boolean isValidJson(String msg) {
        if (TextUtils.isEmpty(msg)) {
            return false;
        }

        try {
            new JSONObject(msg);
            return true;
        } catch (JSONException e) {
            IKLog.e("PushUtils", Log.getStackTraceString(e));
            return false;
        }
    }

    @Override
    public void onMessage(Context context, CustomMessage customMessage) {
        super.onMessage(context, customMessage);
        // Forwards the message body when it is a JSON object, otherwise the extra field.
        PassThroughHandler.handle(context, JPushLoader.PUSH_TYPE_JPUSH, isValidJson(customMessage.message)
                ? customMessage.message : customMessage.extra);
    }

    @Override
    public void onNotifyMessageOpened(Context context, NotificationMessage message) {
        super.onNotifyMessageOpened(context, message);

        // Notifications with no extras are not passed to NotificationHandler.
        if (message == null || TextUtils.isEmpty(message.notificationExtras)) {
            super.onNotifyMessageOpened(context, message);
            return;
        }
        NotificationHandler.handle(context, JPushLoader.PUSH_TYPE_JPUSH, message.notificationExtras);
    }

    @Override
    public void onRegister(Context context, String registrationId) {
        // Empty registration ids are ignored.
        if (TextUtils.isEmpty(registrationId)) {
            return;
        }
        int uid = JPushLoader.sUID;
        // A uid of zero or below skips user registration; device-id registration depends only on
        // the flag, so both can run.
        if (uid > 0) {
            RegisterHelper.register(context, uid, JPushLoader.PUSH_TYPE_JPUSH,
                    registrationId);
        }
        if (JPushLoader.sDeviceId) {
            RegisterHelper.registerByDeviceId(context, JPushLoader.PUSH_TYPE_JPUSH, registrationId);
        }
    }
}
