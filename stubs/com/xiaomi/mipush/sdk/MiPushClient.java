// Stand-in for Xiaomi MiPush's client. registerPush reaches no server; the reg id is the one the
// vendor (a test, the start console) handed out, null until then.
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {
    public static String sRegId;

    public static void registerPush(Context context, String appId, String appKey) {
    }

    public static String getRegId(Context context) {
        return sRegId;
    }
}
