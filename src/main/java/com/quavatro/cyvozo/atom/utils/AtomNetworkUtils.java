/*
 * Answers connectivity questions for the app: whether the active network has internet or is a VPN,
 * which transport it uses, and which cellular generation label applies. getNetworkType is the main
 * path. It checks internet first, then Wi-Fi, cellular, Bluetooth and Ethernet in that order. The
 * cellular branch passes the raw code from getMobileNetType to parseMobileNetType, which calls
 * is5G for LTE codes. On API 30 and later is5G reads sOverrideNetType, which a phone-state
 * listener fills; getOverrideMobileNetType registers that listener once, guarded by
 * sListenerSwitch.
 */
package com.quavatro.cyvozo.atom.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.os.Build;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.TelephonyDisplayInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.quavatro.cyvozo.atom.AtomManager;
import com.quavatro.cyvozo.logger.IKLog;

import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicBoolean;

import androidx.core.content.PermissionChecker;

/**
 * 网络
 */

public class AtomNetworkUtils {
    /**
     * Log tag passed to IKLog for the permission-failure messages.
     */
    public static final String TAG = "AtomNetworkUtils";
    /**
     * Labels of the deprecated string API: getNetWorkType returns NETWORKTYPE_WIFI and
     * NETWORKTYPE_WAP, and NETWORKTYPE_INVALID has the same text as the literal "UNKNOWN" it
     * returns.
     */
    @Deprecated
    public static final String NETWORKTYPE_WIFI = "WIFI";
    @Deprecated
    public static final String NETWORKTYPE_WAP = "WAP";
    @Deprecated
    public static final String NETWORKTYPE_INVALID = "UNKNOWN";

    /**
     * Labels returned by getNetworkType: NO_NETWORK when isConnectingInternet fails, MOBILE for a
     * cellular code parseMobileNetType does not recognise, and UNKNOWN when no transport check
     * matches; WIFI and ETHERNET equal the literals it returns.
     */
    public static final String MOBILE = "mobile";
    public static final String WIFI = "wifi";
    public static final String ETHERNET = "ethernet";
    public static final String BLUETOOTH = "bluetooth";
    public static final String UNKNOWN = "unknown";
    public static final String NO_NETWORK = "no_network";

    /**
     * Set once a display-info listener has been registered, so getOverrideMobileNetType registers
     * at most one; compareAndSet lets a single concurrent caller win, and the flag is put back to
     * false when registration fails so a later call can retry.
     */
    public static final AtomicBoolean sListenerSwitch = new AtomicBoolean(false);

    /**
     * Last override network type reported by AtomPhoneStateListener; volatile because the callback
     * writes it on the listener's thread while getOverrideMobileNetType and is5G read it from any
     * caller. It keeps its initial 0 until a callback delivers a different value.
     */
    public static volatile int sOverrideNetType = 0;

    /**
     * Receives display-info changes after getOverrideMobileNetType registers it; the private
     * constructor keeps creation inside this class.
     */
    public static class AtomPhoneStateListener extends PhoneStateListener {

        private AtomPhoneStateListener() {
        }

        /**
         * Only a changed value is stored and triggers AtomManager.refreshNetworkState, so repeated
         * callbacks with the same type cause no refresh; any exception is printed and not passed
         * back to the telephony callback.
         */
        @Override
        public void onDisplayInfoChanged(TelephonyDisplayInfo telephonyDisplayInfo) {
            try {
                int overrideNetworkType = telephonyDisplayInfo.getOverrideNetworkType();
                if (overrideNetworkType != sOverrideNetType) {
                    sOverrideNetType = overrideNetworkType;
                    AtomManager.getInstance().refreshNetworkState();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Integer codes that getNetworkName compares its netId argument against.
     */
    @Deprecated
    public static final class NetworkType {
        public static final int UNKNOWN = 0;

        public static final int NONE = 1;
        public static final int CMWAP = 2;
        public static final int CTWAP = 3;

        public static final int TYPE_2G = 4;
        public static final int TYPE_3G = 5;

        public static final int WIFI = 6;
        public static final int WIRED = 7;
    }

    /**
     * 判断是否连接互联网
     *
     * @param context
     * @return
     */
    public static boolean isConnectingInternet(Context context) {
        // Without ACCESS_NETWORK_STATE the ConnectivityManager calls below would throw a
        // SecurityException, so a missing grant is logged and reported as no internet.
        int result = PermissionChecker.checkSelfPermission(context, Manifest.permission.ACCESS_NETWORK_STATE);
        if (result != PackageManager.PERMISSION_GRANTED) {
            IKLog.e(TAG, "isConnectingInternet: no access network state permission");
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }

        // From API 23 the answer comes from the active network's capabilities, true when it
        // declares internet capability; older releases use the active NetworkInfo, which must be
        // both connected and available. A null at any step, such as no active network or no
        // capabilities, gives false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Network network = cm.getActiveNetwork();
            NetworkCapabilities capabilities = network != null ? cm.getNetworkCapabilities(network) : null;
            return capabilities != null && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        } else {
            NetworkInfo info = cm.getActiveNetworkInfo();
            return info != null
                    && info.isConnected()
                    && info.isAvailable();
        }
    }

    /**
     * 是否连接VPN
     */
    public static boolean isConnectingVpn(Context context) {
        int result = PermissionChecker.checkSelfPermission(context, Manifest.permission.ACCESS_NETWORK_STATE);
        if (result != PackageManager.PERMISSION_GRANTED) {
            IKLog.e(TAG, "isConnectingVpn: no access network state permission");
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }

        // A network lacking NET_CAPABILITY_NOT_VPN is a VPN; from API 23 only the active network
        // is examined.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Network network = cm.getActiveNetwork();
            NetworkCapabilities capabilities = network != null ? cm.getNetworkCapabilities(network) : null;
            return capabilities != null && !capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN);
        }
        // On API 21 and 22 every known network is scanned and any VPN among them gives true; below
        // API 21 the method returns false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            for (Network network : cm.getAllNetworks()) {
                if (network != null) {
                    NetworkCapabilities capabilities = cm.getNetworkCapabilities(network);
                    if (capabilities != null && !capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 是否是5G
     *
     * @param context
     * @return
     */
    public static boolean is5G(Context context) {
        // On API 30 and later the display override type is checked first, and NR NSA, NR NSA
        // mmWave and NR advanced all count as 5G. Otherwise it falls back to the ServiceState
        // check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // This call also registers the display-info listener on first use, and that first call
            // sees the stored initial value, so the answer then rests on isNRConnection.
            int type = getOverrideMobileNetType(context);
            return type == TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_NSA ||
                    type == TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_NSA_MMWAVE ||
                    type == TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_ADVANCED || isNRConnection(context);
        }
        return isNRConnection(context);
    }

    /**
     * 5G连接
     *
     * @param context
     * @return
     */
    public static boolean isNRConnection(Context context) {
        // Requires API 28 plus both ACCESS_COARSE_LOCATION and READ_PHONE_STATE; otherwise, or
        // when any step throws, the result is false. hasFullPermissions tests this pair plus
        // network state.
        try {
            if (Build.VERSION_CODES.P <= Build.VERSION.SDK_INT) {
                if (PermissionChecker.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                        PermissionChecker.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                    TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    if (null != tm) {
                        ServiceState serviceState = tm.getServiceState();
                        if (null != serviceState) {
                            //通过反射获取 5G (NR) 状态
                            Method getServiceStateMethod = null;
                            // The NR status accessor is found by name through reflection:
                            // getDeclaredMethods lists only methods declared by the runtime class
                            // of the ServiceState object, and the first one named getNrStatus or
                            // getNrState is used.
                            for (Method method : serviceState.getClass().getDeclaredMethods()) {
                                if (method.getName().equals("getNrStatus") || method.getName().equals("getNrState")) {
                                    getServiceStateMethod = method;
                                    break;
                                }
                            }
                            if (null == getServiceStateMethod) {
                                return false;
                            } else {
                                // setAccessible allows invoking a non-public method; if it throws,
                                // the outer catch prints it and the method returns false.
                                getServiceStateMethod.setAccessible(true);
                                int type = 0;
                                try {
                                    // A failed invoke, or a null result whose unboxing throws,
                                    // leaves type at 0, so the method returns false.
                                    type = (int) getServiceStateMethod.invoke(serviceState);
                                } catch (Throwable e) {
                                }
                                // Only an invoked value of exactly 3 counts as an NR connection
                                // here.
                                return type == 3;
                            }
                        }
                    }
                }
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return false;
    }

    /**
     * 获取网络类型
     *
     * @param context
     * @return
     */
    public static int getMobileNetType(Context context) {
        // Returns a raw TelephonyManager code; without READ_PHONE_STATE it returns
        // NETWORK_TYPE_UNKNOWN, which parseMobileNetType maps to MOBILE.
        if (PermissionChecker.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            IKLog.e(TAG, "no read phone state permission");
            return TelephonyManager.NETWORK_TYPE_UNKNOWN;
        }
        TelephonyManager tm = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
        if (tm == null) {
            return TelephonyManager.NETWORK_TYPE_UNKNOWN;
        }

        int networkType = tm.getNetworkType();
        // When the telephony value is unknown, API 24 and later try the data network type next.
        if (networkType == TelephonyManager.NETWORK_TYPE_UNKNOWN && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            networkType = tm.getDataNetworkType();
        }
        //仍未取到网络类型时，取 NetworkInfo 的子类型
        if (networkType == TelephonyManager.NETWORK_TYPE_UNKNOWN) {
            // The NetworkInfo subtype uses the same TelephonyManager numbering; with no active
            // network the result stays NETWORK_TYPE_UNKNOWN.
            ConnectivityManager ConnMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (ConnMgr != null) {
                NetworkInfo activeNetworkInfo = ConnMgr.getActiveNetworkInfo();
                if (activeNetworkInfo != null) {
                    networkType = activeNetworkInfo.getSubtype();
                }
            }
        }

        return networkType;

    }

    /**
     * Adds ACCESS_COARSE_LOCATION to the pair tested by hasPermissions; isNRConnection needs that
     * location grant together with READ_PHONE_STATE.
     */
    public static boolean hasFullPermissions(Context context) {
        boolean accessNetworkPer = PermissionChecker.checkSelfPermission(context, Manifest.permission.ACCESS_NETWORK_STATE) == PackageManager.PERMISSION_GRANTED;
        boolean phoneStatePer = PermissionChecker.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
        boolean locationPer = PermissionChecker.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;

        return accessNetworkPer && phoneStatePer && locationPer;
    }

    /**
     * Tests the two grants used by the transport checks and the cellular-code lookup, without
     * location.
     */
    public static boolean hasPermissions(Context context) {
        boolean accessNetworkPer = PermissionChecker.checkSelfPermission(context, Manifest.permission.ACCESS_NETWORK_STATE) == PackageManager.PERMISSION_GRANTED;
        boolean phoneStatePer = PermissionChecker.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
        return accessNetworkPer && phoneStatePer;
    }

    /**
     * 获取网络类型
     *
     * @param context
     * @return
     */
    @Deprecated
    public static String getNetWorkType(Context context) {
        // Stays null when the active network is connected but neither mobile nor Wi-Fi, for
        // example Ethernet, so callers can receive null.
        String mNetworkType = null;

        //获取系统的网络服务
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (null == connectivityManager) {
            // This text is a status message rather than one of the type labels.
            return "ConnectivityManager not found";
        }

        //如果当前没有网络
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        // No active network, or one that is not connected, yields "UNKNOWN".
        if (null == info || !info.isConnected()) {
            mNetworkType = "UNKNOWN";

            return mNetworkType;
        }

        //如果是gprs网络
        if (info.getTypeName().equalsIgnoreCase("MOBILE")) {
            //判断APN
            String defaultHost = Proxy.getDefaultHost();
            // On a mobile network a non-empty default proxy host is taken as WAP; otherwise the
            // generation label comes from mobileNetworkType.
            if (!TextUtils.isEmpty(defaultHost)) {
                // 代理地址非空
                mNetworkType = NETWORKTYPE_WAP;
            } else {
                //从TelephonyManager中获取
                mNetworkType = mobileNetworkType(context);
            }
        }
        //wifi
        else if (info.getTypeName().equalsIgnoreCase("WIFI")) {
            mNetworkType = NETWORKTYPE_WIFI;
        }

        return mNetworkType;
    }


    /**
     * 从TelephonyManager中获取网络类型
     *
     * @param context
     * @return
     */
    @Deprecated
    public static String mobileNetworkType(Context context) {
        // Returns "TM==null" when the telephony service is unavailable.
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (null == tm) {
            return "TM==null";
        }
        try {
            // Without READ_PHONE_STATE, or when getNetworkType throws, control falls to the final
            // return and the label is "4G".
            if (PermissionChecker.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                switch (tm.getNetworkType()) {
                    case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                        return "UNKNOWN";

                    case TelephonyManager.NETWORK_TYPE_GPRS:  // 网络类型为gprs=============，联通2g
                        return "2G";

                    case TelephonyManager.NETWORK_TYPE_CDMA:  // 电信2g
                        return "2G";

                    case TelephonyManager.NETWORK_TYPE_EDGE:  //移动或联通2G
                        return "2G";

                    case TelephonyManager.NETWORK_TYPE_1xRTT:  // 电信2g
                        return "2G";

                    case TelephonyManager.NETWORK_TYPE_HSPA:  // 联通3G
                        return "3G";

                    case TelephonyManager.NETWORK_TYPE_HSUPA: //联通3G
                        return "3G";

                    case TelephonyManager.NETWORK_TYPE_HSDPA: //联通3G
                        return "3G";

                    case TelephonyManager.NETWORK_TYPE_UMTS:  // 联通3G
                        return "3G";

                    case TelephonyManager.NETWORK_TYPE_EVDO_0: // 电信3G
                        return "3G";

                    case TelephonyManager.NETWORK_TYPE_EVDO_A: // 电信3G
                        return "3G";

                    case TelephonyManager.NETWORK_TYPE_EVDO_B: // 3.5G
                        return "3G";

                    case TelephonyManager.NETWORK_TYPE_IDEN: // 2G
                        return "2G";

                    case TelephonyManager.NETWORK_TYPE_EHRPD: // 3G
                        return "3G";

                    case TelephonyManager.NETWORK_TYPE_HSPAP:  // 3G
                        return "3G";

                    case TelephonyManager.NETWORK_TYPE_LTE:   // 3.9G
                        return "4G";

                    // Any code not listed above, for example NETWORK_TYPE_NR, GSM or TD_SCDMA,
                    // also yields "4G"; unlike parseMobileNetType this method never returns "5G".
                    default:
                        return "4G";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "4G";
    }


    /**
     * Maps a NetworkType code to a display name, and only TYPE_3G uses the context. Example:
     * TYPE_3G while getNetWorkType returns "4G" gives "4G", while any other result, including "2G"
     * or null, gives "3G". WIRED also maps to "wifi", and UNKNOWN, NONE or any unlisted value
     * gives an empty string.
     */
    @Deprecated
    public static String getNetworkName(int netId, Context context) {
        String mNetworkName = null;
        if (netId == NetworkType.CMWAP) {
            mNetworkName = "Cmwap";
        } else if (netId == NetworkType.CTWAP) {
            mNetworkName = "ctwap";
        } else if (netId == NetworkType.TYPE_2G) {
            mNetworkName = "GPRS";
        } else if (netId == NetworkType.TYPE_3G) {
            String netWorkType = getNetWorkType(context);
            // Calling equalsIgnoreCase on the literal tolerates a null result from getNetWorkType.
            mNetworkName = "4G".equalsIgnoreCase(netWorkType) ? "4G" : "3G";
        } else if (netId == NetworkType.WIFI || netId == NetworkType.WIRED) {
            mNetworkName = "wifi";
        } else {
            mNetworkName = "";
        }
        return mNetworkName;
    }

    /**
     * No internet returns NO_NETWORK before any transport is examined, and the first matching
     * transport wins in the order Wi-Fi, cellular, Bluetooth, Ethernet. Example: an active
     * cellular network reporting NETWORK_TYPE_HSPA returns "3G", and a network with internet but
     * none of these transports returns UNKNOWN.
     */
    public static String getNetworkType(Context context) {
        if (isConnectingInternet(context) == false) {
            return NO_NETWORK;
        }

        if (isWifiConnection(context)) {
            return "wifi";
        }

        if (isMobileConnection(context)) {
            // Cellular results are "2G" to "5G", or MOBILE for an unrecognised code.
            return parseMobileNetType(getMobileNetType(context), context);
        }

        if (isBluetoothConnection(context)) {
            return BLUETOOTH;
        }

        if (isEthernetConnection(context)) {
            return "ethernet";
        }

        return UNKNOWN;
    }

    /**
     * wifi连接
     *
     * @param context
     * @return
     */
    public static boolean isWifiConnection(Context context) {
        // Same permission gate as the other transport checks; a missing grant is logged and
        // treated as not Wi-Fi.
        int result = PermissionChecker.checkSelfPermission(context, Manifest.permission.ACCESS_NETWORK_STATE);
        if (result != PackageManager.PERMISSION_GRANTED) {
            IKLog.e(TAG, "no access network state permission");
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }

        // Up to API 27 the legacy NetworkInfo type is compared, and WiMAX counts as Wi-Fi; from
        // API 28 the active network's transport flags decide. This split is at API 28, whereas
        // isConnectingInternet switches at API 23.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O_MR1) {
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info == null) {
                return false;
            }
            int type = info.getType();

            return info.isConnected()
                    && info.isAvailable()
                    && (type == ConnectivityManager.TYPE_WIFI || type == ConnectivityManager.TYPE_WIMAX);
        } else {
            Network network = cm.getActiveNetwork();
            if (network == null) {
                return false;
            }
            NetworkCapabilities capabilities = cm.getNetworkCapabilities(network);
            return capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
        }
    }


    /**
     * 移动网络连接
     *
     * @param context
     * @return
     */
    public static boolean isMobileConnection(Context context) {
        int result = PermissionChecker.checkSelfPermission(context, Manifest.permission.ACCESS_NETWORK_STATE);
        if (result != PackageManager.PERMISSION_GRANTED) {
            IKLog.e(TAG, "no access network state permission");
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }

        // Same structure as isWifiConnection, matching TYPE_MOBILE before API 28 and
        // TRANSPORT_CELLULAR from it.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O_MR1) {
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info == null) {
                return false;
            }
            int type = info.getType();

            return info.isConnected()
                    && info.isAvailable()
                    && type == ConnectivityManager.TYPE_MOBILE;
        } else {
            Network network = cm.getActiveNetwork();
            if (network == null) {
                return false;
            }
            NetworkCapabilities capabilities = cm.getNetworkCapabilities(network);
            return capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR);
        }
    }

    /**
     * 蓝牙网络连接
     */
    public static boolean isBluetoothConnection(Context context) {
        int result = PermissionChecker.checkSelfPermission(context, Manifest.permission.ACCESS_NETWORK_STATE);
        if (result != PackageManager.PERMISSION_GRANTED) {
            IKLog.e(TAG, "no access network state permission");
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }

        // Matches TYPE_BLUETOOTH before API 28 and TRANSPORT_BLUETOOTH from it, looking only at
        // the active network.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O_MR1) {
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info == null) {
                return false;
            }
            int type = info.getType();

            return info.isConnected()
                    && info.isAvailable()
                    && type == ConnectivityManager.TYPE_BLUETOOTH;
        } else {
            Network network = cm.getActiveNetwork();
            if (network == null) {
                return false;
            }
            NetworkCapabilities capabilities = cm.getNetworkCapabilities(network);
            return capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH);
        }
    }

    /**
     * 是否以太网
     *
     * @param context
     * @return
     */
    public static boolean isEthernetConnection(Context context) {
        int result = PermissionChecker.checkSelfPermission(context, Manifest.permission.ACCESS_NETWORK_STATE);
        if (result != PackageManager.PERMISSION_GRANTED) {
            IKLog.e(TAG, "no access network state permission");
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }

        // Matches TYPE_ETHERNET before API 28 and TRANSPORT_ETHERNET from it, looking only at the
        // active network.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O_MR1) {
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info == null) {
                return false;
            }
            int type = info.getType();

            return info.isConnected()
                    && info.isAvailable()
                    && type == ConnectivityManager.TYPE_ETHERNET;
        } else {
            Network network = cm.getActiveNetwork();
            if (network == null) {
                return false;
            }
            NetworkCapabilities capabilities = cm.getNetworkCapabilities(network);
            return capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET);
        }
    }

    /**
     * Returns the cached override type and, on API 30 and later, registers the display-info
     * listener the first time it runs. Below API 30 nothing is registered and sOverrideNetType is
     * returned as it stands.
     */
    public static int getOverrideMobileNetType(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // compareAndSet lets one caller register; the rest skip straight to reading the
            // current value.
            if (sListenerSwitch.compareAndSet(false, true)) {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (tm == null) {
                    // Resetting the flag when the service is missing lets a later call try again.
                    sListenerSwitch.compareAndSet(true, false);
                    return 0;
                }
                try {
                    // The listener is constructed inside the try, so a failure in construction or
                    // in listen is caught, the flag is reset, and the cached value is still
                    // returned.
                    tm.listen(new AtomPhoneStateListener(), PhoneStateListener.LISTEN_DISPLAY_INFO_CHANGED);
                } catch (Throwable e) {
                    sListenerSwitch.compareAndSet(true, false);
                    e.printStackTrace();
                }
            }
        }
        return sOverrideNetType;
    }

    /**
     * Turns a raw TelephonyManager code into a generation label. Example: NETWORK_TYPE_EDGE gives
     * "2G", NETWORK_TYPE_UMTS gives "3G", NETWORK_TYPE_NR gives "5G", and NETWORK_TYPE_UNKNOWN or
     * any unlisted code gives MOBILE.
     */
    public static String parseMobileNetType(int type, Context context) {
        switch (type) {
            case TelephonyManager.NETWORK_TYPE_GPRS:  // 网络类型为gprs=============，联通2g
                return "2G";

            case TelephonyManager.NETWORK_TYPE_CDMA:  // 电信2g
                return "2G";

            case TelephonyManager.NETWORK_TYPE_EDGE:  //移动或联通2G
                return "2G";

            case TelephonyManager.NETWORK_TYPE_1xRTT:  // 电信2g
                return "2G";

            case TelephonyManager.NETWORK_TYPE_HSPA:  // 联通3G
                return "3G";

            case TelephonyManager.NETWORK_TYPE_HSUPA: //联通3G
                return "3G";

            case TelephonyManager.NETWORK_TYPE_HSDPA: //联通3G
                return "3G";

            case TelephonyManager.NETWORK_TYPE_UMTS:  // 联通3G
                return "3G";

            case TelephonyManager.NETWORK_TYPE_EVDO_0: // 电信3G
                return "3G";

            case TelephonyManager.NETWORK_TYPE_EVDO_A: // 电信3G
                return "3G";

            case TelephonyManager.NETWORK_TYPE_EVDO_B: // 3.5G
                return "3G";

            case TelephonyManager.NETWORK_TYPE_IDEN: //2g
                return "2G";

            case TelephonyManager.NETWORK_TYPE_GSM: // 2G
                return "2G";

            case TelephonyManager.NETWORK_TYPE_TD_SCDMA: // 3G
                return "3G";

            case TelephonyManager.NETWORK_TYPE_EHRPD: // 3G
                return "3G";

            case TelephonyManager.NETWORK_TYPE_HSPAP:  // 3G
                return "3G";

            case TelephonyManager.NETWORK_TYPE_LTE:   // 3.9G
            // LTE codes go through is5G, because a non-standalone NR link is reported with an LTE
            // code; is5G may also register the display-info listener as a side effect.
            case 19: // LTE_CA
                if (is5G(context)) {
                    return "5G";
                } else {
                    return "4G";
                }

            case TelephonyManager.NETWORK_TYPE_NR:
                return "5G";

            default:
                return MOBILE;
        }
    }

    /**
     * 检测是否有掉用系统 http
     *
     * @return true http 代理 isset
     */
    public static boolean hasHttpProxy() {
        // Checks the standard http.proxyHost and http.proxyPort system properties through
        // hasSystemProxy.
        return hasSystemProxy("http.proxyHost", "http.proxyPort");
    }

    /**
     * 检测是否有掉用系统 https
     *
     * @return true https 代理 isset
     */
    public static boolean hasHttpsProxy() {
        return hasSystemProxy("https.proxyHost", "https.proxyPort");
    }

    /**
     * Both arguments are property names, not values; an empty or null name throws
     * IllegalArgumentException before any lookup.
     */
    public static boolean hasSystemProxy(String host, String port) {
        if (TextUtils.isEmpty(host) || TextUtils.isEmpty(port))
            throw new IllegalArgumentException("参数不允许出现空值");

        boolean result = false;

        try {
            String proxyHost = System.getProperty(host);
            String proxyPort = System.getProperty(port);
            // A missing port becomes -1, and a non-numeric port makes parseInt throw, which the
            // catch turns into false. Example: host set and port "8080" gives true, host set with
            // no port gives false, and an empty host gives false whatever the port.
            int proxyPortInt = Integer.parseInt(proxyPort == null ? "-1" : proxyPort);

            result = !TextUtils.isEmpty(proxyHost) && proxyPortInt != -1;
        } catch (Exception ignored) {
        }

        return result;
    }
}
