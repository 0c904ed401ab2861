/*
 * Receives callbacks from the HonorPushService base class. Incoming messages are forwarded as
 * pass-through payloads. New tokens are cached in HonorPushLoader's static fields, then reported
 * to the backend, PushBridgePlugin and PushManager. Registration is shared with HonorPushLoader
 * through sToken, sUID and sDeviceId: whichever of the token callback or the loader's register
 * calls comes second sends the registration.
 */
package com.quavatro.ikpush.platform.honour;

import android.text.TextUtils;

import com.quavatro.ikpush.handler.passthrough.PassThroughHandler;
import com.quavatro.ikpush.platform.PushBridgePlugin;
import com.quavatro.ikpush.register.RegisterHelper;
import com.quavatro.cyvozo.logger.IKLog;

import app.push.core.ClientInfo;

import io.rong.push.PushManager;
import io.rong.push.PushType;
import io.rong.push.platform.honor.HonorPushService;

public class HonorMessageService extends HonorPushService {

    public static final String TAG = "HonorMessageService";

    @Override
    public void onMessageReceived(ClientInfo clientInfo) {
        IKLog.d(TAG, "initTxPush onMessageReceived: ");
        // The superclass runs first, so the base service sees every message, even one whose
        // payload turns out empty below.
        super.onMessageReceived(clientInfo);
        // The payload string is read from getToken() of the ClientInfo and passed to
        // PassThroughHandler tagged with type 17.
        String extras = clientInfo.getToken();
        if (TextUtils.isEmpty(extras)) return;
        PassThroughHandler.handle(getApplicationContext(), HonorPushLoader.PUSH_TYPE_HONOR_PUSH, extras);

    }

    @Override
    public void onNewToken(String sToken) {
        IKLog.d(TAG, "initTxPush onNewToken: token = " + sToken);
        super.onNewToken(sToken);
        if (TextUtils.isEmpty(sToken)) return;
        // Cached so a later HonorPushLoader.register or registerByDeviceId can report it without
        // waiting for another callback.
        HonorPushLoader.sToken = sToken;
        // sUID is 0 until register runs or after unRegister clears it, so only a known user gets a
        // user registration here.
        if (HonorPushLoader.sUID > 0) {
            IKLog.i("onGetPushToken", "initTxPush onNewToken Honor token=" + sToken);
            RegisterHelper.register(getApplicationContext(), HonorPushLoader.sUID, HonorPushLoader.PUSH_TYPE_HONOR_PUSH, sToken);
        }
        // registerByDeviceId sets this when it found no token, and this completes that deferred
        // device registration; the flag stays set afterwards.
        if (HonorPushLoader.sDeviceId) {
            IKLog.i("onGetPushToken", "initTxPush onNewToken HonorDevice token=" + sToken);
            RegisterHelper.registerByDeviceId(getApplicationContext(), HonorPushLoader.PUSH_TYPE_HONOR_PUSH, sToken);
        }
        PushBridgePlugin.getInstance().onGetPushToken(sToken, "Honor_service");
        PushManager.getInstance().onReceiveToken(getApplicationContext(), PushType.HONOR, sToken);
    }
}
