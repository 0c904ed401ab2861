/*
 * Connects the vivo push SDK to the app's push registration. init starts the SDK client and, if it
 * has no registration id yet, turns push on; register stores the user id in the shared static sUID
 * and, when an id already exists, reports it to the server, PushBridgePlugin and PushManager.
 * VIVOMessageReceiver reads sUID when an id arrives later, so register must have run for a user
 * before that id can be reported, and unRegister clears sUID for the same uid. init, register and
 * registerByDeviceId return early when the device does not support vivo push.
 */
package com.quavatro.ikpush.platform.vivo;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.quavatro.ikpush.platform.PushBridgePlugin;
import com.quavatro.ikpush.platform.PushLoader;
import com.quavatro.ikpush.register.RegisterHelper;
import com.quavatro.cyvozo.logger.IKLog;
import com.vivo.push.PushClient;
import com.vivo.push.util.VivoPushException;

import io.rong.push.PushManager;
import io.rong.push.PushType;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class VIVOPushLoader extends PushLoader {

    public static final String TAG = "VIVOPushLoader";

    //与服务器约定后台推送时使用的type
    public static final int PUSH_TYPE_VIVO = 10;

    /**
     * User id shared with VIVOMessageReceiver; 0 means no user, and the receiver reports ids only
     * while this is positive.
     */
    public static int sUID = 0;

    @Override
    public List<String> getSupportLaunchers() {
        return Arrays.asList("com.bbk.launcher2"
                , "com.vivo.launcher"
                , "com.vivo.simplelauncher");
    }

    @Override
    public void init(Context context) {
        IKLog.d("PushUtils", TAG + " init: ");
        if (!PushClient.getInstance(context).isSupport()) {
            return;
        }

        try {
            PushClient.getInstance(context).initialize();
            String regId = PushClient.getInstance(context).getRegId();
            IKLog.i("PushUtils", TAG + " init: regId " + regId);
            // Without an id, turnOnPush asks the SDK to register; the resulting state is only
            // logged here, and an id delivered later reaches the receiver's onReceiveRegId instead
            // of this method.
            if (TextUtils.isEmpty(regId)) {
                PushClient.getInstance(context).turnOnPush(state -> IKLog.i("PushUtils", TAG + " onStateChanged: " + state));
            }
        } catch (VivoPushException e) {
            IKLog.e("PushUtils",Log.getStackTraceString(e));
        }
    }

    @Override
    public void register(final Context context, final int uid) {
        // Stored before the support check, so the uid is kept even when registration cannot go
        // ahead now.
        sUID = uid;
        if (!PushClient.getInstance(context).isSupport()) {
            IKLog.e("PushUtils", TAG + " register: vivo push is not support");
            return;
        }

        String regId = PushClient.getInstance(context).getRegId();
        IKLog.i("PushUtils",
                String.format(Locale.getDefault(), "%s register id = %d, regId = %s", TAG, uid, regId));
        // An empty id means the SDK has not registered yet; reporting is then left to
        // VIVOMessageReceiver.onReceiveRegId once an id arrives.
        if (!TextUtils.isEmpty(regId)) {
            RegisterHelper.register(context, uid, PUSH_TYPE_VIVO, regId);

            IKLog.i("onGetPushToken", "initTxPush onGetPushToken vivo 开始回传之前 regId=" + regId);
            PushBridgePlugin.getInstance().onGetPushToken(regId, "vivo_register");
            PushManager.getInstance().onReceiveToken(context, PushType.VIVO, regId);
        }
    }

    @Override
    public void registerByDeviceId(Context context) {
        IKLog.d("PushUtils", TAG + "registerByDeviceId " + "isSupport:" + PushClient.getInstance(context).isSupport());
        if (!PushClient.getInstance(context).isSupport()) {
            return;
        }

        String regId = PushClient.getInstance(context).getRegId();
        if (!TextUtils.isEmpty(regId)) {
            RegisterHelper.registerByDeviceId(context, PUSH_TYPE_VIVO, regId);
        }
    }

    @Override
    public void unRegister(Context context, int uid) {
        // Only the matching user is cleared, so an unRegister for a different uid leaves the
        // current one in place.
        if (sUID == uid) {
            sUID = 0;
        }
    }

    @Override
    public void unRegisterByDeviceId(Context context) {
        IKLog.d("PushUtils", TAG + "unRegisterByDeviceId");
    }

}
