// Stand-in for the device-ROM detection helper of the floating-window permission code (vendor ROM
// system properties can't be read here): the ROM is told by Build.MANUFACTURER.
package com.talrivan.videocall.permission.rom;

import android.os.Build;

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
}
