// Stand-in for ByteDance's Hume channel SDK (vendor SDK, not on Maven Central).
// The real SDK reads a channel id that its packer wrote into the APK; nothing writes one here, so there is none.
package com.bytedance.hume.readapk;

import android.content.Context;

public class HumeSDK {

    public static String getChannel(Context context) {
        return null;
    }
}
