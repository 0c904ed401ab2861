/*
 * Huawei notification taps pass through this activity and are forwarded. After setting an untitled
 * fullscreen window, launchTargetActivity takes the "data" extra, hands it to NotificationHandler
 * with the Huawei push type, then reads "link" from it as JSON. The link goes to LauncherActivity
 * when PushUtils.noOtherActivity is true, or to MainActivity otherwise, and the activity always
 * finishes itself.
 */
package com.talrivan.cupid.push;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.talrivan.cupid.LauncherActivity;
import com.talrivan.cupid.MainActivity;
import com.quavatro.ikpush.handler.notification.NotificationHandler;
import com.quavatro.ikpush.platform.huawei.HuaWeiPushLoader;
import com.quavatro.ikpush.utils.PushUtils;

import org.json.JSONObject;

public class HuaWeiPushDispatcher extends Activity {
    private void launchTargetActivity() {

        String extra_msg = getIntent().getStringExtra("data");
        // With no payload there is nothing to report; LauncherActivity is opened only if
        // noOtherActivity returns true, then the activity closes.
        if (TextUtils.isEmpty(extra_msg)) {
            if (PushUtils.noOtherActivity(this)) {
                Intent intent = new Intent(this, LauncherActivity.class);
                startActivity(intent);
            }
            finish();
            return;
        }
        //上报
        NotificationHandler.handle(this, HuaWeiPushLoader.PUSH_TYPE_HUAWEI, extra_msg);

        //跳转转发
        try {
            JSONObject json = new JSONObject(extra_msg);

            // An absent key yields an empty string from optString, so a payload like {"title":"x"}
            // still launches with link set to "".
            String link = json.optString("link");

            //app未启动------------------------
            if (PushUtils.noOtherActivity(this)) {
                Intent pushIntent = new Intent(this, LauncherActivity.class);
                pushIntent.putExtra("isInkePush", true);
                pushIntent.putExtra("link", link);
                startActivity(pushIntent);
            } else {
                //app已启动------------------------
                Intent pushIntent = new Intent(Intent.ACTION_MAIN);
                pushIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                pushIntent.setComponent(new ComponentName(this, MainActivity.class));
                pushIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                // The same two extras as the first branch are attached, so whichever activity
                // opens sees identical keys.
                pushIntent.putExtra("isInkePush", true);
                pushIntent.putExtra("link", link);
                startActivity(pushIntent);
            }
            finish();

        } catch (Exception e) {
            // Because NotificationHandler.handle ran before parsing, bad JSON is still reported;
            // here the code only falls back to LauncherActivity when noOtherActivity is true.
            e.printStackTrace();
            String errorMsg = "收到通知消息解析失败~ " + Log.getStackTraceString(e);
            if (PushUtils.noOtherActivity(this)) {
                startActivity(new Intent(this, LauncherActivity.class));
            }
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This call has to come before any content is set on the window; launchTargetActivity
        // never sets content, so the order holds.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        launchTargetActivity();
    }

}
