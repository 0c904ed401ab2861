// Stand-in for the Meizu ROM's floating-window permission helper (vendor settings screens exist only
// on such devices): the check is the system's overlay check, the request opens the system screen.
package com.talrivan.videocall.permission.rom;

import android.app.Activity;
import android.content.Context;

public class MeizuUtils {

    public static boolean checkFloatWindowPermission(Context context) {
        return RomUtils.canDrawOverlays(context);
    }

    public static void applyPermission(Activity activity, int requestCode) {
        RomUtils.openOverlaySettings(activity, requestCode);
    }
}
