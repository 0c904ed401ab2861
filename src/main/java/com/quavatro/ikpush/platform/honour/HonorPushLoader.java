/*
 * Loader for the Honor channel: it initialises PushManager2, lists the launcher packages that
 * select it, and registers the cached token for a user or by device id. HonorMessageService fills
 * sToken. Calls made before a token exists only record intent in sUID or sDeviceId, and the
 * service finishes the registration when the token arrives.
 */
package com.quavatro.ikpush.platform.honour;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.quavatro.ikpush.platform.PushBridgePlugin;
import com.quavatro.ikpush.platform.PushLoader;
import com.quavatro.ikpush.register.RegisterHelper;
import com.quavatro.cyvozo.logger.IKLog;

import app.push.core.PushManager2;

import io.rong.push.PushManager;
import io.rong.push.PushType;

import java.util.Arrays;
import java.util.List;

/**
 * 荣耀推送
 */
public class HonorPushLoader extends PushLoader {
    public static final String TAG = "HonorPushLoader";
    /**
     * Type id 17 tags this channel in RegisterHelper and in the message handlers.
     */
    public static final int PUSH_TYPE_HONOR_PUSH = 17;
    /**
     * Empty until HonorMessageService.onNewToken stores a non-empty token.
     */
    public static String sToken = "";
    /**
     * 0 means no user; onNewToken registers for a user only while this is positive.
     */
    public static int sUID = 0;
    public static boolean sDeviceId = false;

    @Override
    public List<String> getSupportLaunchers() {
        return Arrays.asList(
                "com.huawei.android.launcher",
                "com.hihonor.android.launcher"
        );
    }

    @Override
    public void init(Context context) {
        PushManager2.getInstance().init(context, true);
    }

    @Override
    public void register(Context context, int uid) {
        // Stored before the manufacturer check, so the user id is kept on any device and a later
        // onNewToken can still use it.
        sUID = uid;
        String manufacturer = Build.MANUFACTURER;
        // Case-insensitive match on Build.MANUFACTURER; other makers report nothing here.
        if (manufacturer.equalsIgnoreCase("HONOR")) {
            IKLog.i(TAG, "initTxPush HonorPushLoader register uid=" + uid + " ;token=" + sToken + " ;机型=" + manufacturer);
            // With no token yet nothing is sent; onNewToken does the registration later because
            // sUID is already set.
            if (!TextUtils.isEmpty(sToken)) {
                RegisterHelper.register(context, uid, PUSH_TYPE_HONOR_PUSH, sToken);
                IKLog.i("onGetPushToken", "initTxPush onGetPushToken honor 开始回传之前 uid=" + sUID + " ;token=" + sToken);
                PushBridgePlugin.getInstance().onGetPushToken(sToken, "Honor_register");
                PushManager.getInstance().onReceiveToken(context, PushType.HONOR, sToken);
            }
        }
    }

    @Override
    public void registerByDeviceId(Context context) {
        IKLog.d("PushUtils", "initTxPush HonorPushLoader registerByDeviceId");
        if (!TextUtils.isEmpty(sToken)) {
            RegisterHelper.registerByDeviceId(context, PUSH_TYPE_HONOR_PUSH, sToken);
        } else {
            // Defers the call: onNewToken sees this flag and registers by device id once a token
            // exists.
            sDeviceId = true;
        }
    }

    @Override
    public void unRegister(Context context, int sUID) {
        // The parameter shadows the static field, hence the qualified name. The user is cleared
        // only when the ids match, so unregistering a different uid leaves the current one active.
        if (sUID == HonorPushLoader.sUID) {
            HonorPushLoader.sUID = 0;
        }
    }

    @Override
    public void unRegisterByDeviceId(Context context) {
        IKLog.d("PushUtils", "initTxPush HonorPushLoader unRegisterByDeviceId");
        // Only cancels a pending device registration in onNewToken; nothing is sent to unregister.
        sDeviceId = false;
    }
}
