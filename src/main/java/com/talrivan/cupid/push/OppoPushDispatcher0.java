package com.talrivan.cupid.push;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;

import com.quavatro.ikpush.handler.notification.NotificationHandler;
import com.quavatro.ikpush.platform.oppo.OppoPushLoader;
import com.quavatro.ikpush.utils.PushUtils;

import org.json.JSONObject;

public class OppoPushDispatcher0 extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        jumpToMainActivity(getIntent());
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A later tap reaching this existing instance is handled with the new intent's payload,
        // not the one from getIntent().
        jumpToMainActivity(intent);
    }

    private void jumpToMainActivity(Intent intent) {
        final String data = intent.getStringExtra("data");
        // With an empty payload nothing is reported, and the view URI is launched without extras
        // only when noOtherActivity returns true.
        if (TextUtils.isEmpty(data)) {
            if (PushUtils.noOtherActivity(this)) {
                Intent intentApp = new Intent();
                intentApp.setAction(Intent.ACTION_VIEW);
                intentApp.addCategory(Intent.CATEGORY_DEFAULT);
                intentApp.setData(Uri.parse(String.format("rong://%s/push_message/%s", getPackageName(), "")));
                intentApp.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intentApp);
            }
            finish();
            return;
        }
        //上报
        NotificationHandler.handle(this, OppoPushLoader.PUSH_TYPE_OPPO, data);
        //跳转转发
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                //app未启动
                if (PushUtils.noOtherActivity(OppoPushDispatcher0.this)) {
                    try {


                        JSONObject json = new JSONObject(data);

                        String link = json.optString("link");
                        // An absent or empty "link" means no activity is started, so a payload
                        // such as {"title":"x"} is only reported and then the activity closes.
                        if (!TextUtils.isEmpty(link)) {
                            Intent pushIntent = new Intent();
                            pushIntent.setAction(Intent.ACTION_VIEW);
                            pushIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            pushIntent.setData(Uri.parse(String.format("rong://%s/push_message/%s", getPackageName(), "")));
                            pushIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            pushIntent.putExtra("isInkePush", true);
                            pushIntent.putExtra("link", link);
                            startActivity(pushIntent);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        String errorMsg = "收到通知消息解析失败~ " + Log.getStackTraceString(e);
                    }
                }
                // This sits outside the try, so a JSON parse failure still closes the activity.
                finish();
            }
        });
    }
}
