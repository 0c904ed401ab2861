// Stand-in for the RongCloud push SDK's manager. The real one reports vendor tokens to RongCloud's
// server; the stand-in keeps the latest token ("type|token", as the SDK caches it), so
// PushCacheHelper reads back what was received; an error response is dropped.
package io.rong.push;

import android.content.Context;

import io.rong.push.common.PushCacheHelper;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void onReceiveToken(Context context, PushType type, String token) {
        PushCacheHelper.getInstance().cachedTokenInfo = type.getName() + "|" + token;
    }

    public void onErrorResponse(Context context, PushType type, String action, long errorCode) {
    }
}
