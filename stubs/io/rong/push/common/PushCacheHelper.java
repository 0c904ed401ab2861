// Stand-in for the RongCloud push SDK's token cache: "type|token" of the last token received.
package io.rong.push.common;

import android.content.Context;

public class PushCacheHelper {
    private static final PushCacheHelper INSTANCE = new PushCacheHelper();
    public String cachedTokenInfo;

    public static PushCacheHelper getInstance() {
        return INSTANCE;
    }

    public String getCachedTokenInfo(Context context) {
        return cachedTokenInfo;
    }
}
