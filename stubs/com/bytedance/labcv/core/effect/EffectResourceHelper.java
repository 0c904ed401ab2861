// Stand-in for the BytePlus effect SDK demo core's resource locator (vendor SDK).
package com.bytedance.labcv.core.effect;

import android.content.Context;

public class EffectResourceHelper {
    public final Context context;

    public EffectResourceHelper(Context context) {
        this.context = context;
    }
}
