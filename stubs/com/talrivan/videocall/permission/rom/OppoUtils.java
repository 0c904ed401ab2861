// Stand-in for the Oppo ROM's floating-window permission helper (vendor settings screens exist only
// on such devices): the check is the system's overlay check, the request opens the system screen.
package com.talrivan.videocall.permission.rom;

import android.app.Activity;
import android.content.Context;

public class OppoUtils {

    public static boolean checkFloatWindowPermission(Context context) {
        return RomUtils.canDrawOverlays(context);
    }

    public static void applyOppoPermission(Activity activity, int requestCode) {
        RomUtils.openOverlaySettings(activity, requestCode);
    }
}
