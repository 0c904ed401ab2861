/*
 * Honor notification taps land here briefly and are passed on. onCreate makes the window untitled
 * and fullscreen, then calls launchTargetActivity. That method reads the "data" extra, reports it
 * to NotificationHandler, parses it as JSON for "link", and forwards the link to LauncherActivity
 * or MainActivity depending on PushUtils.noOtherActivity. Every path ends in finish().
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
import com.quavatro.ikpush.platform.honour.HonorPushLoader;
import com.quavatro.ikpush.utils.PushUtils;

import org.json.JSONObject;

public class HonorPushDispatcher extends Activity {

    private void launchTargetActivity() {
        String extra_msg = getIntent().getStringExtra("data");
        // A missing or empty payload skips reporting and opens LauncherActivity only when
        // noOtherActivity returns true.
        if (TextUtils.isEmpty(extra_msg)) {
            if (PushUtils.noOtherActivity(this)) {
                Intent intent = new Intent(this, LauncherActivity.class);
                startActivity(intent);
            }
            finish();
            return;
        }
        //上报
        NotificationHandler.handle(this, HonorPushLoader.PUSH_TYPE_HONOR_PUSH, extra_msg);

        //跳转转发
        try {
            JSONObject json = new JSONObject(extra_msg);

            // optString returns an empty string instead of throwing when "link" is absent, so a
            // payload such as {} is still forwarded, with an empty link.
            String link = json.optString("link");

            //app未启动
            if (PushUtils.noOtherActivity(this)) {
                Intent pushIntent = new Intent(this, LauncherActivity.class);
                pushIntent.putExtra("isInkePush", true);
                pushIntent.putExtra("link", link);
                startActivity(pushIntent);
            } else {
                //app已启动
                Intent pushIntent = new Intent(Intent.ACTION_MAIN);
                pushIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                pushIntent.setComponent(new ComponentName(this, MainActivity.class));
                pushIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                // These extras carry the same keys as the LauncherActivity branch, so either
                // receiver reads "isInkePush" and "link" the same way.
                pushIntent.putExtra("isInkePush", true);
                pushIntent.putExtra("link", link);
                startActivity(pushIntent);
            }
            finish();

        } catch (Exception e) {
            // The report above ran before parsing, so a malformed payload is still reported; this
            // branch only decides whether to open LauncherActivity.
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
        // requestFeature is legal only before content is added, which holds because nothing here
        // calls setContentView.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        launchTargetActivity();
    }

}
