// Stand-in for Xiaomi MiPush's client. registerPush keeps the app id and key it was given; the reg
// id is the one the vendor (a test, the start console) handed out, null until then.
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {
    public static String sAppId;
    public static String sAppKey;
    public static String sRegId;

    public static void registerPush(Context context, String appId, String appKey) {
        sAppId = appId;
        sAppKey = appKey;
    }

    public static String getRegId(Context context) {
        return sRegId;
    }
}
