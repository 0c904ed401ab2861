// Stand-in for the Huawei ROM's floating-window permission helper (vendor settings screens exist only
// on such devices): the check is the system's overlay check, the request opens the system screen.
package com.talrivan.videocall.permission.rom;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public class HuaweiUtils {

    public static boolean checkFloatWindowPermission(Context context) {
        return Settings.canDrawOverlays(context);
    }

    public static void applyPermission(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + activity.getPackageName())), requestCode);
    }
}
