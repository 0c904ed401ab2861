/*
 * Handles vivo push callbacks: a clicked notification's skip content goes to NotificationHandler
 * under push type 10, and a newly received registration id is sent to the server for the user held
 * in VIVOPushLoader.sUID.
 */
package com.quavatro.ikpush.platform.vivo;

import android.content.Context;
import android.text.TextUtils;

import com.quavatro.ikpush.handler.notification.NotificationHandler;
import com.quavatro.ikpush.register.RegisterHelper;
import com.vivo.push.model.UPSNotificationMessage;
import com.vivo.push.sdk.OpenClientPushMessageReceiver;

@Deprecated
public class VIVOMessageReceiver extends OpenClientPushMessageReceiver {


    @Override
    public void onNotificationMessageClicked(Context context, UPSNotificationMessage msg) {
        NotificationHandler.handle(context, VIVOPushLoader.PUSH_TYPE_VIVO, msg.getSkipContent());
    }

    @Override
    public void onReceiveRegId(Context context, String regId) {
        if (!TextUtils.isEmpty(regId)) {
            int uid = VIVOPushLoader.sUID;
            // sUID is 0 until VIVOPushLoader.register runs and goes back to 0 after unRegister for
            // that uid, so without a user no id is reported.
            if (uid > 0) {
                RegisterHelper.register(context, uid, VIVOPushLoader.PUSH_TYPE_VIVO, regId);
            }
        }
    }

}
