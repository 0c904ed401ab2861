/*
 * Receives MiPush SDK callbacks through LxXMPushMessageReceiver and routes them. A clicked
 * notification goes to the superclass or to NotificationHandler. Pass-through messages go to
 * PassThroughHandler. A successful register result stores the regId in MiPushLoader.sToken and
 * registers it for MiPushLoader.sUID. Together with MiPushLoader.register it covers both orders in
 * which the regId and the user id can become available.
 */
package com.quavatro.ikpush.platform.mi;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.talrivan.cupid.push.LxXMPushMessageReceiver;
import com.talrivan.cupid.push.MiPushMessageContentModel;
import com.quavatro.ikpush.handler.notification.NotificationHandler;
import com.quavatro.ikpush.handler.passthrough.PassThroughHandler;
import com.quavatro.ikpush.platform.PushBridgePlugin;
import com.quavatro.ikpush.register.RegisterHelper;
import com.quavatro.ikpush.utils.BuildProps;
import com.quavatro.cyvozo.logger.IKLog;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;

import java.util.List;

/**
 * 小米推送消息接收
 *
 */
public class MiMessageReceiver extends LxXMPushMessageReceiver {

    public static final String TAG = "MiMessageReceiver";

    //接收通知到达的函数（通知到达时调用）。
    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage miPushMessage) {
        super.onNotificationMessageArrived(context, miPushMessage);
        // Only logged; the arrival triggers no handling of its own.
        IKLog.d(TAG, "onNotificationMessageArrived: " + miPushMessage.getContent());
    }

    //接收通知点击的函数。
    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage miPushMessage) {
        IKLog.i(TAG, "onNotificationMessageClicked: miPushMessage = " + miPushMessage);
        // The content is parsed as JSON to decide who handles the click; null content gives a null
        // model, and malformed JSON makes Gson throw.
        MiPushMessageContentModel model = new Gson().fromJson(miPushMessage.getContent(), MiPushMessageContentModel.class);
        // Content with a non-empty appId and a non-null rc goes to the superclass; anything else,
        // for example {"appId":""} or a null model, is handled here as type 3.
        if (model == null || TextUtils.isEmpty(model.getAppId()) || model.getRc() == null) {
            NotificationHandler.handle(context, MiPushLoader.PUSH_TYPE_MI_PUSH, miPushMessage.getContent());
        } else {
            super.onNotificationMessageClicked(context, miPushMessage);
        }
    }

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage miPushMessage) {
        //处理透传消息
        PassThroughHandler.handle(context, MiPushLoader.PUSH_TYPE_MI_PUSH, miPushMessage.getContent());
    }

    //接收客户端向服务器注册命令消息后返回的响应
    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage miPushCommandMessage) {
        // The superclass sees the register result only when BuildProps.isXiaomi() is true; the
        // token handling below runs either way.
        if (BuildProps.isXiaomi()) {
            super.onReceiveRegisterResult(context, miPushCommandMessage);
        }
        String command = miPushCommandMessage.getCommand();
        List<String> arguments = miPushCommandMessage.getCommandArguments();
        // For a register command the first argument carries the regId; null when the list is
        // missing or empty.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        boolean isRegister = "register".equals(command);

        if (isRegister) {
            // Result code 0 means success; without a regId or a user (sUID 0) nothing is
            // registered, and MiPushLoader.register can later pick the regId up through
            // MiPushClient.getRegId.
            if (miPushCommandMessage.getResultCode() == 0L && !TextUtils.isEmpty(cmdArg1) && MiPushLoader.sUID > 0) {
                // An existing token is kept, so the bridge hears only the first regId, yet the
                // backend is registered with the new cmdArg1 on every success.
                if (TextUtils.isEmpty(MiPushLoader.sToken)) {
                    MiPushLoader.sToken = cmdArg1;
                    PushBridgePlugin.getInstance().onGetPushToken(cmdArg1, "xiaomi_receiver");
                }
                RegisterHelper.register(context, MiPushLoader.sUID, MiPushLoader.PUSH_TYPE_MI_PUSH, cmdArg1);
            }
        }
    }
}
