/*
 * Classifies the device's active connection into a label: no network, wifi, a mobile generation
 * string ("2G" to "5G"), bluetooth, ethernet or unknown. getNetworkType runs the checks in a fixed
 * order, and the first match wins. Transport checks read NetworkCapabilities on API 28+ and the
 * older NetworkInfo below that. For mobile, a TelephonyManager type code is turned into a
 * generation label. LTE-class codes are upgraded to "5G" when is5G confirms it, using either the
 * display-override value captured by a one-time registered listener (shared static state) or an NR
 * status read from ServiceState through reflection.
 */
package com.quavatro.cyvozo.tracker.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.TelephonyDisplayInfo;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicBoolean;

import androidx.core.content.PermissionChecker;

/**
 * parseMobileNetType: 根据网络类型代码获取网络类型名称
 * isNRConnection  判断手机是否连接上5g网络(新空口)
 * isMobileConnection  连接移动网络（2g，3g，4g,5g。。。）
 * getMobileNetType 获取移动网络类型代码
 * isWifiConnection  连接wifi
 * isEthernetConnection  连接以太网
 */

public class NetworkTypeUtils {

    /**
     * String labels returned by getNetworkType; a mobile connection is reported as "2G", "3G",
     * "4G" or "5G" instead, with MOBILE used only for type codes parseMobileNetType does not map.
     */
    public static final class NetworkType {
        public static final String WIFI = "wifi";
        public static final String ETHERNET = "ethernet";
        public static final String BLUETOOTH = "bluetooth";
        public static final String MOBILE = "mobile";
        public static final String NO_NETWORK = "no_network";
        public static final String UNKNOWN = "unknown";
    }

    /**
     * Each branch calls a separate check that queries ConnectivityManager again, so the result
     * reflects the active network at each call rather than one snapshot.
     */
    public static String getNetworkType(Context context) {
        // A missing ACCESS_NETWORK_STATE permission also ends here, because isConnectingInternet
        // returns false in that case, so the result is NO_NETWORK rather than UNKNOWN.
        if (!isConnectingInternet(context)) {
            return NetworkType.NO_NETWORK;
        } else if (isWifiConnection(context)) {
            return NetworkType.WIFI;
        } else if (isMobileConnection(context)) {
            // Mobile needs READ_PHONE_STATE for a real code; without it getMobileNetType yields 0,
            // which falls to the default branch and gives "mobile".
            return parseMobileNetType(getMobileNetType(context), context);
        } else if (isBluetoothConnection(context)) {
            return NetworkType.BLUETOOTH;
        } else if (isEthernetConnection(context)) {
            return NetworkType.ETHERNET;
        } else {
            return NetworkType.UNKNOWN;
        }
    }

    /**
     * Last override network type delivered to AtomPhoneStateListener, starting at 0; it is
     * volatile because the listener callback writes it while getOverrideMobileNetType and is5G may
     * read it on other threads.
     */
    public static volatile int sOverrideNetType;
    /**
     * Registered at most once, by getOverrideMobileNetType; the private constructor keeps
     * registration inside this class.
     */
    public static class AtomPhoneStateListener extends PhoneStateListener {

        private AtomPhoneStateListener() {
        }

        @Override
        public void onDisplayInfoChanged(TelephonyDisplayInfo telephonyDisplayInfo) {
            // The override value only exists on API 30 (R) and up, so older builds leave the
            // shared value untouched.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                int overrideNetType = telephonyDisplayInfo.getOverrideNetworkType();
                // Skips the volatile write when the value has not changed.
                if (overrideNetType == sOverrideNetType) {
                    return;
                }
                NetworkTypeUtils.sOverrideNetType = overrideNetType;
            }
        }
    }

    /**
     * Lazily registers the display-info listener on the first call and returns the cached override
     * value; below R no listener is registered here, so the stored value is returned as is.
     */
    public static int getOverrideMobileNetType(Context context) {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.R)
            return sOverrideNetType;
        // Only the caller that flips the switch from false to true registers; every other caller,
        // concurrent or later, just reads the cache.
        if(sListenerSwitch.compareAndSet(false, true) == false) {
            return sOverrideNetType;
        }
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) {
            // Resetting the switch lets a later call try to register again instead of never
            // listening.
            sListenerSwitch.compareAndSet(true, false);
            return 0;
        }
        try {
            // Any throwable from listen also resets the switch, so a failed registration is
            // retried on the next call.
            tm.listen(new AtomPhoneStateListener(), PhoneStateListener.LISTEN_DISPLAY_INFO_CHANGED);
        } catch (Throwable throwable) {
            sListenerSwitch.compareAndSet(true, false);
            throwable.printStackTrace();
        }
        // The callback updates the value asynchronously, so this returns whatever was stored so
        // far, which is 0 until the first display-info callback arrives.
        return sOverrideNetType;
    }

    /**
     * An override value of 3, 4 or 5 counts as 5G. Any other value, including the initial 0, falls
     * back to the NR status read from ServiceState.
     */
    public static boolean is5G(Context context) {
        // Below R there is no override value, so only the reflective NR status decides.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.R)
            return isNRConnection(context);
        int overrideNetType = getOverrideMobileNetType(context);
        if(overrideNetType == 3 || overrideNetType == 4 || overrideNetType == 5)
            return true;
        return isNRConnection(context);
    }

    /**
     * On API 23+ the active network must carry NET_CAPABILITY_INTERNET; below that the legacy
     * NetworkInfo must be both connected and available. Any missing permission, service or network
     * yields false.
     */
    public static boolean isConnectingInternet(Context context) {
        if (PermissionChecker.checkSelfPermission(context, Manifest.permission.ACCESS_NETWORK_STATE) !=
                PackageManager.PERMISSION_GRANTED) {
            TrackerLogger.d("no access network state permission");
            return false;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }

        // The threshold here is M, lower than the O_MR1 cutoff of the transport checks, so on API
        // 23–27 this uses capabilities while they still use NetworkInfo.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Network network = connectivityManager.getActiveNetwork();
            NetworkCapabilities capabilities = network == null ? null : connectivityManager.getNetworkCapabilities(network);
            return capabilities != null && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        } else {
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            if (info == null) {
                return false;
            }
            return info.isConnected() && info.isAvailable();
        }
    }

    /**
     * True when the active network's transport is Wi-Fi; on the legacy path TYPE_WIMAX also counts
     * as Wi-Fi.
     */
    public static boolean isWifiConnection(Context context) {
        if (PermissionChecker.checkSelfPermission(context, Manifest.permission.ACCESS_NETWORK_STATE) !=
                PackageManager.PERMISSION_GRANTED) {
            TrackerLogger.d("no access network state permission");
            return false;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }

        // "> O_MR1" means API 28 and up.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1) {
            Network network = connectivityManager.getActiveNetwork();
            if (network == null) {
                return false;
            }
            NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(network);
            return capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
        } else {
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            if (info == null) {
                return false;
            }
            return info.isConnected() && info.isAvailable() &&
                    (info.getType() == ConnectivityManager.TYPE_WIFI ||
                            info.getType() == ConnectivityManager.TYPE_WIMAX);
        }
    }

    /**
     * Same pattern as isWifiConnection, matching the cellular transport or TYPE_MOBILE.
     */
    public static boolean isMobileConnection(Context context) {
        if (PermissionChecker.checkSelfPermission(context, Manifest.permission.ACCESS_NETWORK_STATE) !=
                PackageManager.PERMISSION_GRANTED) {
            TrackerLogger.d("no access network state permission");
            return false;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1) {
            Network network = connectivityManager.getActiveNetwork();
            if (network == null) {
                return false;
            }
            NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(network);
            return capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR);
        } else {
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            if (info == null) {
                return false;
            }
            return info.isConnected() && info.isAvailable() &&
                    info.getType() == ConnectivityManager.TYPE_MOBILE;
        }
    }

    /**
     * Same pattern as isWifiConnection, matching the Bluetooth transport or TYPE_BLUETOOTH.
     */
    public static boolean isBluetoothConnection(Context context) {
        if (PermissionChecker.checkSelfPermission(context, Manifest.permission.ACCESS_NETWORK_STATE) !=
                PackageManager.PERMISSION_GRANTED) {
            TrackerLogger.d("no access network state permission");
            return false;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1) {
            Network network = connectivityManager.getActiveNetwork();
            if (network == null) {
                return false;
            }
            NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(network);
            return capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH);
        } else {
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            if (info == null) {
                return false;
            }
            return info.isConnected() && info.isAvailable() &&
                    (info.getType() == ConnectivityManager.TYPE_BLUETOOTH);
        }
    }

    /**
     * Same pattern as isWifiConnection, matching the Ethernet transport or TYPE_ETHERNET.
     */
    public static boolean isEthernetConnection(Context context) {
        if (PermissionChecker.checkSelfPermission(context, Manifest.permission.ACCESS_NETWORK_STATE) !=
                PackageManager.PERMISSION_GRANTED) {
            TrackerLogger.d("no access network state permission");
            return false;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1) {
            Network network = connectivityManager.getActiveNetwork();
            if (network == null) {
                return false;
            }
            NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(network);
            return capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET);
        } else {
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            if (info == null) {
                return false;
            }
            return info.isConnected() && info.isAvailable() &&
                    (info.getType() == ConnectivityManager.TYPE_ETHERNET);
        }
    }

    /**
     * Maps a TelephonyManager network type code to a generation label. For example,
     * NETWORK_TYPE_HSPA gives "3G", and NETWORK_TYPE_LTE gives "5G" only if is5G(context) is true,
     * otherwise "4G".
     */
    public static String parseMobileNetType(int netType, Context context) {
        switch (netType) {
            case TelephonyManager.NETWORK_TYPE_LTE:
            // Code 19 is grouped with LTE and gets the same 5G upgrade check.
            case 19:
                return is5G(context) ? "5G" : "4G";
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5G";
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return "3G";
            // Unmapped codes, including NETWORK_TYPE_UNKNOWN (0), are reported as the generic
            // "mobile" label.
            default:
                return NetworkType.MOBILE;
        }
    }

    /**
     * Returns a TelephonyManager network type code, or 0 (NETWORK_TYPE_UNKNOWN) when
     * READ_PHONE_STATE is missing or the service is unavailable.
     */
    public static int getMobileNetType(Context context) {
        if (PermissionChecker.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            TrackerLogger.d("no read phone state permission");
            return 0;
        }

        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(
                Context.TELEPHONY_SERVICE);
        if (telephonyManager == null) {
            return 0;
        }

        int tNetType = telephonyManager.getNetworkType();

        // Fallback chain when the voice-level type is unknown: first getDataNetworkType on API
        // 24+, then the subtype of the active NetworkInfo.
        if (tNetType == TelephonyManager.NETWORK_TYPE_UNKNOWN) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                tNetType = telephonyManager.getDataNetworkType();
            }
            if (tNetType == TelephonyManager.NETWORK_TYPE_UNKNOWN) {
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (cm == null)
                    return tNetType;
                NetworkInfo nInfo = cm.getActiveNetworkInfo();
                if (nInfo != null) {
                    // On a non-mobile active network the subtype may not be a telephony code, and
                    // whatever it is goes straight back to the caller.
                    tNetType = nInfo.getSubtype();
                    return tNetType;
                }
            }
        }
        return tNetType;
    }

    /**
     * Reads the NR status from ServiceState by reflection and reports true only when it equals 3.
     * Below API 28, when ACCESS_COARSE_LOCATION or READ_PHONE_STATE is missing, or when anything
     * throws, it returns false.
     */
    public static boolean isNRConnection(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            try {
                if (PermissionChecker.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED || PermissionChecker.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
                        != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
                TelephonyManager manager = (TelephonyManager) context.getSystemService(
                        Context.TELEPHONY_SERVICE);
                if (manager == null) {
                    return false;
                }
                final ServiceState serviceState = manager.getServiceState();
                if (serviceState == null) {
                    return false;
                }

                Method method = null;
                // getDeclaredMethods lists only methods declared on the runtime ServiceState
                // class, not inherited ones; the first method with either name is taken and made
                // accessible.
                for (Method m : serviceState.getClass().getDeclaredMethods()) {
                    if (m.getName().equals("getNrStatus") || m.getName().equals("getNrState")) {
                        m.setAccessible(true);
                        method = m;
                        break;
                    }
                }
                if (method == null) {
                    return false;
                }

                try {
                    Object res = method.invoke(serviceState);
                    // A null result counts as 0; a non-Integer result throws ClassCastException,
                    // which the catch below turns into false.
                    return ((res != null ? (Integer) res : 0) == 3);
                } catch (Throwable throwable) {
                    return false;
                }
            } catch (Throwable throwable) {
                return false;
            }
        }

        return false;
    }

    /**
     * Guards the one-time listener registration in getOverrideMobileNetType; it stays true after a
     * successful listen and is reset to false on failure.
     */
    public static final AtomicBoolean sListenerSwitch = new AtomicBoolean(false);
}
