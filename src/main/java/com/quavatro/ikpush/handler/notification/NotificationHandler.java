/*
 * Turns a tapped notification's JSON text into a click tracking event and a payload string for
 * each push listener that accepts it.
 */
package com.quavatro.ikpush.handler.notification;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.quavatro.ikpush.PushFacade;
import com.quavatro.ikpush.PushListener;
import com.quavatro.ikpush.track.PushTrackers;
import com.quavatro.cyvozo.logger.IKLog;

import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationHandler {

    public static final String TAG = "NotificationHandler";

    /**
     * Returns null instead of throwing when the text is not valid JSON, after logging the stack
     * trace.
     */
    public static JSONObject getPushMsgJson(String msg) {
        JSONObject json;
        try {
            json = new JSONObject(msg);
        } catch (JSONException e) {
            IKLog.e(TAG, "收到通知消息解析失败~ " + Log.getStackTraceString(e));
            return null;
        }
        return json;
    }

    public static void handle(Context context, int channelType, String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        String message = String.format(Locale.US, "收到通知消息 channelType = %d, msg = %s", channelType, msg);
        JSONObject json = getPushMsgJson(msg);
        if (json == null) {
            return;
        }
        // The click is tracked before any listener is asked, so it is logged even if no listener
        // accepts the message.
        PushTrackers.sendNotifyPushClickLog(json,channelType2From(channelType));
        final List<PushListener> pushListeners = PushFacade.getInstance().getPushListeners();
        for (PushListener listener : pushListeners) {
            // Only listeners that return true get onNotification; each is offered the message in
            // registration order.
            if (listener.dispatchNotificationMsg(context, channelType, json)) {
                String push = json.optString("link");

                // link 为空时从 appData 中取 data
                if (TextUtils.isEmpty(push)) {
                    push = json.optString("appData");
                    if(TextUtils.isEmpty(push)){
                        // With neither link nor appData this listener is skipped, though later
                        // listeners are still checked.
                        continue;
                    }
                    final JSONObject pushJsonObj = getPushMsgJson(push);

                    if(pushJsonObj != null && pushJsonObj.has("data")){
                        push = pushJsonObj.optString("data");
                    }
                }
                listener.onNotification(context, channelType, push);
            }
        }
    }

    /**
     * Maps channel types to tracking source codes; for example, 9 gives "4", and any unlisted type
     * gives "0".
     */
    public static String channelType2From(int channelType) {
        switch (channelType) {
            case 3:
                return "1";
            case 8:
                return "2";
            case 9:
                return "4";
            case 10:
                return "5";
            default:
                break;
        }
        return "0";
    }
}
