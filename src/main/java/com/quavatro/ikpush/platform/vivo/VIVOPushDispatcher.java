/*
 * Short-lived activity that reads the string extra "data" from its intent and, when present,
 * closes itself and hands that payload to NotificationHandler as a vivo push of type 10; a missing
 * or empty payload just closes it.
 */
package com.quavatro.ikpush.platform.vivo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Window;

import com.quavatro.ikpush.handler.notification.NotificationHandler;

public class VIVOPushDispatcher extends Activity {

    public static final String TAG = "VIVOPushDispatcher";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Window window = getWindow();
        window.requestFeature(Window.FEATURE_NO_TITLE);
        final Intent intent = getIntent();

        // 获取传过来的messageID和附加参数
        final long messageId = intent.getLongExtra("vivo_push_messageId", 0);
        final String data = intent.getStringExtra("data");
        String pushInfo = "";
        pushInfo = "onCreate messageId:" + messageId;
        pushInfo = "onCreate data:" + data;

        // Nothing to dispatch, so the activity closes without doing anything else.
        if (TextUtils.isEmpty(data)) {
            finish();
            return;
        }

        // The no-argument Handler binds to the looper of the thread running onCreate, so the
        // runnable runs only after onCreate has returned.
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                finish();
                NotificationHandler.handle(VIVOPushDispatcher.this, VIVOPushLoader.PUSH_TYPE_VIVO, data);
            }
        });

    }

}
