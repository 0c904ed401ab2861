/*
 * Handles Huawei push callbacks on top of the Rong HMS base service. Non-empty data messages are
 * forwarded to the pass-through handler. Each non-empty new token is stored in sTOKEN and
 * registered by user id, by device id, or both, depending on HuaWeiPushLoader's static fields. The
 * token is then passed to the bridge plugin and to Rong's PushManager.
 */
package com.quavatro.ikpush.platform.huawei;

import android.text.TextUtils;

import com.huawei.hms.push.RemoteMessage;
import com.quavatro.ikpush.handler.passthrough.PassThroughHandler;
import com.quavatro.ikpush.platform.PushBridgePlugin;
import com.quavatro.ikpush.register.RegisterHelper;
import com.quavatro.cyvozo.logger.IKLog;

import io.rong.push.PushManager;
import io.rong.push.PushType;
import io.rong.push.platform.hms.HMSPushService;

public class HuaWeiMessageService extends HMSPushService {

    public static final String TAG = "HuaWeiMessageService";
    /**
     * Holds the last non-empty token seen by onNewToken; this class assigns it only there, and
     * empty tokens leave it unchanged.
     */
    public static String sTOKEN;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        IKLog.d(TAG, "onMessageReceived: ");
        // The base service is called first, so it sees every message, including those with empty
        // data that return just below.
        super.onMessageReceived(remoteMessage);
        String data = remoteMessage.getData();
        if (TextUtils.isEmpty(data)) return;
        // PUSH_TYPE_HUAWEI is the push type used on the whole Huawei path, including
        // HuaWeiPushDispatcher. Empty data never reaches the handler.
        PassThroughHandler.handle(getApplicationContext(), HuaWeiPushLoader.PUSH_TYPE_HUAWEI, data);

    }

    @Override
    public void onNewToken(String sToken) {
        IKLog.d(TAG, "onNewToken: token = " + sToken);
        super.onNewToken(sToken);
        // An empty token returns after the base call but before caching, registration or any
        // forwarding.
        if (TextUtils.isEmpty(sToken)) return;
        sTOKEN = sToken;
        // The two registrations are independent: with sUId above 0 and sDeviceId true, both run
        // with the same token.
        if (HuaWeiPushLoader.sUId > 0) {
            IKLog.i("onGetPushToken", "initTxPush onGetPushToken huawei token=" + sTOKEN);
            RegisterHelper.register(getApplicationContext(), HuaWeiPushLoader.sUId, HuaWeiPushLoader.PUSH_TYPE_HUAWEI, sToken);
        }
        if (HuaWeiPushLoader.sDeviceId) {
            IKLog.i("onGetPushToken", "initTxPush onGetPushToken huaweiDevice token=" + sTOKEN);
            RegisterHelper.registerByDeviceId(getApplicationContext(), HuaWeiPushLoader.PUSH_TYPE_HUAWEI, sTOKEN);
        }
        IKLog.i("onGetPushToken", "initTxPush onGetPushToken huawei 开始回传之前 token=" + sTOKEN);
        // Reached for every non-empty token, whether or not either registration ran.
        PushBridgePlugin.getInstance().onGetPushToken(sTOKEN, "huawei_service");
        PushManager.getInstance().onReceiveToken(getApplicationContext(), PushType.HUAWEI, sToken);
    }
}
