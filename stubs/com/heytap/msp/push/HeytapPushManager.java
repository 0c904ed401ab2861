// Stand-in for the Heytap (OPPO) push client. Push is supported only where the vendor player says
// so (sSupport); register keeps the callback, and the player answers through it; the register id
// is the one it handed out.
package com.heytap.msp.push;

import android.content.Context;

import com.heytap.msp.push.callback.ICallBackResultService;

public class HeytapPushManager {
    public static boolean sSupport;
    public static String sRegisterId;
    public static ICallBackResultService sCallback;

    public static void init(Context context, boolean debug) {
    }

    public static boolean isSupportPush(Context context) {
        return sSupport;
    }

    public static void requestNotificationPermission() {
    }

    public static String getRegisterID() {
        return sRegisterId;
    }

    public static ICallBackResultService getPushCallback() {
        return sCallback;
    }

    public static void register(Context context, String appKey, String appSecret, ICallBackResultService callback) {
        sCallback = callback;
    }
}
