/*
 * Lightweight activity for Huawei notification taps: it reads the "data" string extra, passes it
 * to NotificationHandler, then closes itself.
 */
package com.quavatro.ikpush.platform.huawei;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Window;

import com.quavatro.ikpush.handler.notification.NotificationHandler;

/**
 * 华为通知消息处理
 *
 */
@Deprecated
public class HuaWeiPushDispatcher extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        Intent intent = getIntent();
        String data = intent.getStringExtra("data");
        // A missing or empty extra closes the activity at once without calling the handler.
        if (TextUtils.isEmpty(data)) {
            finish();
            return;
        }
        NotificationHandler.handle(this, HuaWeiPushLoader.PUSH_TYPE_HUAWEI, data);
        // finish is posted to this thread's looper instead of being called directly, so it runs
        // only after onCreate has returned.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
    }
}
