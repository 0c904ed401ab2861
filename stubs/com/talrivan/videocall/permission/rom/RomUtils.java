// Stand-in for the device-ROM detection helper of the floating-window permission code (vendor ROM
// system properties can't be read here): the ROM is told by Build.MANUFACTURER.
package com.talrivan.videocall.permission.rom;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

public class RomUtils {
    private static boolean is(String... makers) {
        for (String maker : makers) {
            if (maker.equalsIgnoreCase(Build.MANUFACTURER)) {
                return true;
            }
        }
        return false;
    }

    public static boolean checkIsMiuiRom() { return is("Xiaomi"); }

    public static boolean checkIsMeizuRom() { return is("Meizu"); }

    public static boolean checkIsHuaweiRom() { return is("HUAWEI"); }

    public static boolean checkIs360Rom() { return is("360", "QiKU"); }

    public static boolean checkIsOppoRom() { return is("OPPO"); }

    /** Every ROM's check here: the system's overlay permission. */
    static boolean canDrawOverlays(Context context) {
        return Settings.canDrawOverlays(context);
    }

    /** Every ROM's request here: the system's overlay settings screen for this app. */
    static void openOverlaySettings(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + activity.getPackageName())), requestCode);
    }
}
