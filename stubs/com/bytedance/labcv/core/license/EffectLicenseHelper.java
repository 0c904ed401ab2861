// Stand-in for the BytePlus effect SDK demo core's license helper (vendor SDK). The vendor's licence
// is checked by its engine against the vendor's keys; this stand-in validates no licence.
package com.bytedance.labcv.core.license;

import android.content.Context;

public class EffectLicenseHelper {
    private static final EffectLicenseHelper INSTANCE = new EffectLicenseHelper();

    public static EffectLicenseHelper getInstance(Context context) {
        return INSTANCE;
    }

    /** Whether the engine may start under the app's licence: never here. */
    public boolean checkLicense() {
        return false;
    }
}
