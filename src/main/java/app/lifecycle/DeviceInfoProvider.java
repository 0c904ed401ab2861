package app.lifecycle;

import android.os.Build;

/**
 * Device facts for crash records (xCrash keeps its own copy package-private).
 */
public final class DeviceInfoProvider {

    public static String getModel() {
        return Build.MODEL;
    }
}
