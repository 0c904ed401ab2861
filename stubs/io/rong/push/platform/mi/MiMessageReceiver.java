// Stand-in for the RongCloud push SDK's Xiaomi receiver (over MiPush's PushMessageReceiver). MiPush
// calls its callbacks directly; a successful register result hands the reg id to Rong's manager.
package io.rong.push.platform.mi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;

import io.rong.push.PushManager;
import io.rong.push.PushType;

public class MiMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        if ("register".equals(message.getCommand()) && message.getResultCode() == 0
                && message.getCommandArguments() != null && !message.getCommandArguments().isEmpty()) {
            PushManager.getInstance().onReceiveToken(context, PushType.XIAOMI, message.getCommandArguments().get(0));
        }
    }
}
