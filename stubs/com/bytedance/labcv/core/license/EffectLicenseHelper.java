// Stand-in for the BytePlus effect SDK demo core's license helper (vendor SDK).
package com.bytedance.labcv.core.license;

import android.content.Context;

public class EffectLicenseHelper {
    private static final EffectLicenseHelper INSTANCE = new EffectLicenseHelper();

    public static EffectLicenseHelper getInstance(Context context) {
        return INSTANCE;
    }
}
