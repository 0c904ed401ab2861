package com.talrivan.cupid.push;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.quavatro.cyvozo.logger.IKLog;
import com.xiaomi.mipush.sdk.MiPushMessage;

import io.rong.push.platform.mi.MiMessageReceiver;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 小米推送接收处理类
 */

public class LxXMPushMessageReceiver extends MiMessageReceiver {

    public static final String TAG = "LxXMPushMessageReceiver";

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage miPushMessage) {
        IKLog.i(TAG, "onNotificationMessageClicked: miPushMessage = " + miPushMessage);
        // Gson returns null for null or empty content, which the null check below covers.
        MiPushMessageContentModel message = new Gson().fromJson(miPushMessage.getContent(), MiPushMessageContentModel.class);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        Uri uri = Uri.parse(String.format("rong://%s/push_message/%s", context.getPackageName(), miPushMessage.getContent()));
        intent.setData(uri);
        if (message != null) {
            String appData = message.getAppData();
            if (!TextUtils.isEmpty(appData)) {
                MiPushMessageContentModel.RcBean rc = message.getRc();
                if (rc!=null&&!TextUtils.isEmpty(rc.getId())){
                    //把rc id作为msgid拼到data后面
                    IKLog.w(TAG, "onNotificationMessageClicked: rc id = " + rc.getId());
                    try {
                        JSONObject jsonObject = new JSONObject(appData);
                        String data = jsonObject.optString("data");
                        if (!TextUtils.isEmpty(data)){
                            // For data a=1 and rc id 42, the stored value becomes a=1&msgid=42. If
                            // appData is not valid JSON, the exception is printed and appData is
                            // left as it was.
                            jsonObject.put("data",String.format("%s&msgid=%s",data,rc.getId()));
                            appData = jsonObject.toString();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                PushLinkExtractor.getInstance().extractAppData(appData, "");

                intent.putExtra("appData", appData);
            }
        }

        // NEW_TASK lets startActivity work from a non-Activity context such as the one a receiver
        // gets.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
