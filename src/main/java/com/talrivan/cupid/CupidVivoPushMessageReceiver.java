/*
 * Handles taps on vivo push notifications. If the notification carries an "appData" parameter, its
 * value is wrapped in a PushNotificationMessage and MainActivity is started with it. Otherwise the
 * base receiver handles the tap first. Then, when PushUtils.noOtherActivity is true and the skip
 * content is JSON with a non-empty "link", LauncherActivity is started with that link.
 */
package com.talrivan.cupid;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.quavatro.ikpush.platform.vivo.VIVOMessageReceiver;
import com.quavatro.ikpush.utils.PushUtils;
import com.vivo.push.model.UPSNotificationMessage;

import io.rong.push.PushType;
import io.rong.push.notification.PushNotificationMessage;

import org.json.JSONObject;

public class CupidVivoPushMessageReceiver extends VIVOMessageReceiver {

    @Override
    public void onNotificationMessageClicked(Context context, UPSNotificationMessage upsNotificationMessage) {
        if (upsNotificationMessage.getParams() != null && upsNotificationMessage.getParams().size() > 0
                && upsNotificationMessage.getParams().containsKey("appData")) {
            String appData = upsNotificationMessage.getParams().get("appData");
            PushNotificationMessage pushNotificationMessage = new PushNotificationMessage();
            pushNotificationMessage.setPushData(appData);
            Intent intent = new Intent();
            intent.putExtra("pushType", PushType.VIVO.getName());
            intent.putExtra("message", pushNotificationMessage);
            intent.setPackage(context.getPackageName());
            // FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a context that is
            // not an activity, such as this receiver's context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setClass(context, MainActivity.class);
            context.startActivity(intent);
        } else {
            super.onNotificationMessageClicked(context, upsNotificationMessage);
            if (PushUtils.noOtherActivity(context) && !TextUtils.isEmpty(upsNotificationMessage.getSkipContent())) {
                try {
                    // Skip content that is not valid JSON throws here, and the exception is
                    // printed with no activity started.
                    JSONObject jsonObject = new JSONObject(upsNotificationMessage.getSkipContent());
                    String link = jsonObject.optString("link");
                    if (!TextUtils.isEmpty(link)) {
                        Intent intent = new Intent(context, LauncherActivity.class);
                        intent.putExtra("isInkePush", true);
                        intent.putExtra("link", link);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                        context.startActivity(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    String msg = "收到通知消息解析失败~ " + Log.getStackTraceString(e);

                }
            }
        }
    }

    @Override
    public void onReceiveRegId(Context context, String s) {
        super.onReceiveRegId(context, s);
    }
}
