/*
 * Produces and keeps a device identifier string. getDevi returns the value cached in deviStore and
 * calls generateDevi only when isDeviIllegal rejects it. generateDevi tries a chain of sources,
 * each used only when the one before fails the same check: the telephony device id (only when
 * READ_PHONE_STATE is granted), then Build.SERIAL, then an MD5 of build fields, the Android ID and
 * the Wi-Fi MAC address, and last an MD5 of 16 random letters. Whatever it ends with is saved back
 * to the store.
 */
package com.obronix.common.core.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.quavatro.cyvozo.atom.utils.AtomMd5Utils;
import com.quavatro.cyvozo.base.utils.io.PreferenceStore;
import com.quavatro.cyvozo.base.utils.text.StringUtils;
import com.obronix.common.baselibcomponent.util.NvwaGlobalContext;
import com.obronix.common.core.R;

import java.util.Locale;

import androidx.core.content.PermissionChecker;

public class AtomUtil {

    /**
     * 存放deviceToken的Store
     */
    public static final PreferenceStore.StringStore deviStore = PreferenceStore.ofString("phone.devi", "");

    /**
     * saveDeviceId runs on every call whatever the result, so calling this directly overwrites the
     * cached identifier.
     */
    public static String generateDevi() {

        String result = "";

        TelephonyManager telephonyManager = (TelephonyManager) NvwaGlobalContext
                .getAppContext().getSystemService(Context.TELEPHONY_SERVICE);

        // Exceptions from the telephony lookup are caught so the later fallbacks still run.
        try {
            if (telephonyManager != null) {
                if (PackageManager.PERMISSION_GRANTED == PermissionChecker
                        .checkSelfPermission(NvwaGlobalContext.getAppContext(), Manifest.permission.READ_PHONE_STATE)) {
                    result = telephonyManager.getDeviceId();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (isDeviIllegal(result)) {
            result = Build.SERIAL;
        }
        if (isDeviIllegal(result)) {
            // StringBuilder.append writes "null" for a null device id or MAC address, so those
            // parts never leave the string empty.
            StringBuilder sb = new StringBuilder();
            try {
                if (null != telephonyManager) {
                    sb.append(telephonyManager.getDeviceId());
                }
                sb.append(Build.SERIAL);
                String androidId = Settings.Secure.getString(NvwaGlobalContext.getAppContext().getApplicationContext().getContentResolver(),
                        Settings.Secure.ANDROID_ID);
                // A null Android ID is replaced by a single space.
                sb.append(null == androidId ? " " : androidId);
                sb.append(Build.BOARD)
                        .append(Build.BRAND).append(Build.CPU_ABI).append(Build.DEVICE).append(Build.DISPLAY)
                        .append(Build.HOST).append(Build.ID).append(Build.MANUFACTURER).append(Build.MODEL)
                        .append(Build.PRODUCT).append(Build.TAGS).append(Build.TYPE).append(Build.USER).append(Build.FINGERPRINT)
                        .append(getMacAddress());

                // The hash replaces result only if the combined text passes the same check;
                // otherwise result keeps its earlier value.
                if (!isDeviIllegal(sb.toString())) {
                    result = AtomMd5Utils.encode(sb.toString().getBytes());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (isDeviIllegal(result)) {
            // Random input gives a different hash on each generation, so only the saved copy keeps
            // this identifier stable across calls.
            result = AtomMd5Utils.encode(getRandomChar(16).getBytes());
        }

        saveDeviceId(result);

        return result;
    }

    public static String getCacheDevi() {
        return deviStore.get();
    }

    /**
     * Returns a stable value while the cached one stays valid; regeneration also re-saves it.
     */
    public static String getDevi() {
        String result = getCacheDevi();
        boolean isDeviceTokenIllegal = isDeviIllegal(result);
        if (isDeviceTokenIllegal) {
            // 异常重新获取
            result = generateDevi();
        }
        return result;
    }

    /**
     * Gives the current Wi-Fi connection's MAC address, or null when the service or connection
     * info is missing or any exception is thrown.
     */
    public static String getMacAddress() {
        try {
            WifiManager wm = (WifiManager) NvwaGlobalContext.getAppContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wm == null) return null;
            WifiInfo info = wm.getConnectionInfo();
            if (info == null) return null;
            String address = info.getMacAddress();
            if (address != null) {
                address = address.toLowerCase(Locale.getDefault());
            }
            return address;
        } catch (Exception ex) {
        }
        return null;
    }

    /**
     * Math.random()*26 lies in [0, 26), so the cast picks an index from 0 to 25; a length of 0 or
     * less gives "".
     */
    public static String getRandomChar(int length) {
        String str = "abcdefghijklmnopqrstuvwxyz";
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < length; ++i) {
            sb.append(str.charAt((int) (Math.random() * 26)));
        }

        return sb.toString();
    }

    /**
     * Rejects null or empty tokens and any token equal, ignoring case, to an entry of
     * R.array.illegal_devi, so an upper-case entry also matches its lower-case spelling.
     */
    public static boolean isDeviIllegal(final String deviceToken) {

        if (TextUtils.isEmpty(deviceToken)) {
            return true;
        }
        if (StringUtils.isEmpty(deviceToken)) {
            return true;
        }

        String[] arr = NvwaGlobalContext.getAppContext().getResources().getStringArray(R.array.illegal_devi);
        for (String illegal : arr) {
            if (deviceToken.equalsIgnoreCase(illegal)) {
                return true;
            }
        }
        return false;
    }

    public static void saveDeviceId(String deviceId) {
        deviStore.set(deviceId);
    }
}
