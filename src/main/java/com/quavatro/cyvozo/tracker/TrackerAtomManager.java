/*
 * Builds the map of common fields attached to tracker events, and keeps the device and network
 * values that go into it. init stores the context and fills the fixed values (cv, uid, ua,
 * osversion). getAtomMap then merges these with values read fresh from the shared TrackerConfig on
 * each call. The first getAtomMap call made with a context while tracking is enabled also reads
 * the network type into conn and registers a receiver that refreshes conn on each connectivity
 * change. A per-uid counter, seq, numbers the maps, so getAtomMap is synchronized.
 */
package com.quavatro.cyvozo.tracker;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.quavatro.cyvozo.atom.AtomManager;
import com.quavatro.cyvozo.atom.utils.AtomMd5Utils;
import com.talrivan.cupid.utils.EncryptUtils;
import com.quavatro.cyvozo.tracker.utils.NetworkTypeUtils;
import com.quavatro.cyvozo.atom.utils.SystemInfoUtils;
import com.quavatro.cyvozo.tracker.utils.TrackerLogger;

import java.util.LinkedHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import androidx.core.content.PermissionChecker;

public class TrackerAtomManager {

    /**
     * Single shared instance that holds whatever context init is given, which is why the
     * static-context lint is suppressed.
     */
    @SuppressLint("StaticFieldLeak")
    public static final TrackerAtomManager sInstance = new TrackerAtomManager();
    public Context mContext;
    /**
     * Flipped once by getAtomMap, so the connectivity receiver is registered only once.
     */
    public final AtomicBoolean hasObserveNetworkChange = new AtomicBoolean(false);
    /**
     * aid, icc, mtid and mtxid are copied from the config by getAtomMap on a call that has a
     * context while aid is empty. If the config aid is empty, they are copied again on later
     * calls.
     */
    public String aid = "";
    public String cv = "";
    public String uid = "";
    public String ua = "";
    public String osversion = "";
    /**
     * Sequence number put in each map; it restarts at 0 whenever the config uid differs from the
     * last one stored in uid.
     */
    public int seq = 0;
    public String icc = "";
    public String mtid = "";
    public String mtxid = "";
    public String conn = "";

    public static TrackerAtomManager getInstance() {
        return sInstance;
    }

    /**
     * wifi信息：wifi的ssid和bssid
     */
    private String[] getWifiState() {
        // Returns the hashed SSID in slot 0 and the BSSID without colons in slot 1. It returns two
        // empty strings when there is no context, no connection info, or any step fails.
        String[] arr = {"", ""};
        if (mContext == null) {
            return arr;
        }
        // On SDK 22 or 23 with isVivoRom true, the lookup is skipped when
        // needAskLocationPermissionVivo6 reports that permission is still needed, or when that
        // check throws.
        if (SystemInfoUtils.isVivoRom() && (Build.VERSION.SDK_INT == Build.VERSION_CODES.M || Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1)) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && SystemInfoUtils.needAskLocationPermissionVivo6(mContext)) {
                    return arr;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return arr;
            }
        }
        try {
            String ssid_ = "";
            String bssid_ = "";
            WifiManager wifiManager = ((WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE));
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo != null) {
                String ssid = wifiInfo.getSSID();
                String bssid = wifiInfo.getBSSID();
                if (!TextUtils.isEmpty(ssid)) {
                    // The raw SSID is never returned, only AtomMd5Utils.encode of its bytes.
                    ssid_ = AtomMd5Utils.encode(ssid.getBytes());
                }
                if (!TextUtils.isEmpty(bssid)) {
                    // A BSSID such as "aa:bb:cc:dd:ee:ff" becomes "aabbccddeeff"; a non-empty
                    // BSSID without any colon is returned as an empty string rather than passed
                    // through.
                    if (bssid.contains(":")) {
                        bssid_ = bssid.replaceAll(":", "");
                    }
                }
                arr[0] = ssid_;
                arr[1] = bssid_;
                return arr;
            }
            return new String[]{"", ""};
        } catch (Throwable e) {
            TrackerLogger.e("getWifiState failed");
        }
        return arr;
    }

    @Deprecated
    private String mobileNetworkType() {
        // Maps the telephony network code to "2G", "3G" or "4G". It returns "UNKNOWN" with no
        // context, without READ_PHONE_STATE, or for NETWORK_TYPE_UNKNOWN, and "TM==null" when no
        // telephony service exists.
        if (mContext == null) {
            return "UNKNOWN";
        }
        TelephonyManager mTelephonyManager = ((TelephonyManager) mContext.getApplicationContext()
                .getSystemService(Context.TELEPHONY_SERVICE));
        if (mTelephonyManager == null) {
            return "TM==null";
        }

        String type = "UNKNOWN";
        try {
            // Permission is checked first because getNetworkType needs READ_PHONE_STATE; a check
            // that throws counts as denied.
            int checkPermission = PermissionChecker.checkSelfPermission(mContext, Manifest.permission.READ_PHONE_STATE);
            if (checkPermission != PackageManager.PERMISSION_GRANTED)
                return type;
        } catch (Exception e) {
            return type;
        }

        switch (mTelephonyManager.getNetworkType()) {
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                break;
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
                type = "2G";
                break;
            case TelephonyManager.NETWORK_TYPE_UMTS:
                type = "3G";
                break;

            case TelephonyManager.NETWORK_TYPE_CDMA:
                type = "2G";
                break;

            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                type = "3G";
                break;

            case TelephonyManager.NETWORK_TYPE_1xRTT:
                type = "2G";
                break;
            // Raw numbers are used for three types, with their names given in the trailing
            // comments.
            case 11: // NETWORK_TYPE_IDEN
                type = "2G";
                break;
            case 14: // NETWORK_TYPE_EHRPD
                type = "3G";
                break;

            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                type = "3G";
                break;
            case 15: // NETWORK_TYPE_HSPAP
                type = "3G";
                break;

            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                type = "3G";
                break;
            // Every code not listed above, including LTE and any newer type, is reported as "4G".
            default:
                type = "4G";
                break;
        }

        return type;
    }

    private void observeNetworkChange(Context context) {
        // Listens for the legacy connectivity broadcast at the highest priority. Each call
        // registers a new receiver, and getAtomMap keeps this to one call through
        // hasObserveNetworkChange.
        IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        filter.setPriority(Integer.MAX_VALUE);
        context.registerReceiver(new TrackerAtomNetworkChangeReceiver(), filter);
    }

    @SuppressLint("HardwareIds")
    public synchronized LinkedHashMap<String, String> getAtomMap() {
        // Keys keep insertion order: config fields, encrypted ids, device and network values, seq,
        // then extras.
        LinkedHashMap<String, String> atomMap = new LinkedHashMap<>();
        // The && short-circuits, so compareAndSet runs only when there is a context and tracking
        // is enabled. A call made before init or while disabled leaves the flag false, and a later
        // call retries the setup.
        if (mContext != null && Trackers.getInstance().isEnable() && hasObserveNetworkChange.compareAndSet(false, true)) {
            refreshNetworkInfo();
            observeNetworkChange(mContext);
        }
        TrackerConfig trackerConfig = Trackers.getInstance().getTrackerConfig();
        if (trackerConfig != null) {
            atomMap.put("cv", trackerConfig.getCv());
            atomMap.put("lc", trackerConfig.getLc());
            atomMap.put("uid", trackerConfig.getUid());
            atomMap.put("cc", trackerConfig.getCC());
            atomMap.put("evid", trackerConfig.getDevi());
            atomMap.put("smid", trackerConfig.getSmid());
            atomMap.put("oaid", trackerConfig.getOaid());
            atomMap.put("ndid", trackerConfig.getNdid());
            atomMap.put("msid", trackerConfig.getMsid());
            atomMap.put("meid", trackerConfig.getMeid());
            // Once aid is non-empty, later changes to these four config values are not picked up.
            if (mContext != null && TextUtils.isEmpty(aid)) {
                aid = trackerConfig.getAid();
                icc = trackerConfig.getIcc();
                mtid = trackerConfig.getMtId();
                mtxid = trackerConfig.getMtxId();
            }
        } else {
            atomMap.put("cv", "");
            atomMap.put("lc", "");
            atomMap.put("uid", "");
            atomMap.put("cc", "");
            atomMap.put("evid", "");
            atomMap.put("smid", "");
            atomMap.put("oaid", "");
            atomMap.put("ndid", "");
            atomMap.put("msid", "");
            atomMap.put("meid", "");
        }

        atomMap.put("afid", trackerConfig != null ? trackerConfig.getAfid() : "");
        atomMap.put("source_info", trackerConfig != null ? trackerConfig.getSourceInfo() : "");
        atomMap.put("logid", trackerConfig != null ? trackerConfig.getLogId() : "");
        // icc and aid are sent only in encrypted form, under eicc and eaid.
        atomMap.put("eicc", EncryptUtils.encrypt(icc));
        atomMap.put("eaid", EncryptUtils.encrypt(aid));
        atomMap.put("ua", ua);
        atomMap.put("ik_appid", AtomManager.getInstance().getAtomModel().getAppId());
        atomMap.put("conn", conn);
        atomMap.put("osversion", osversion);
        atomMap.put("mtid", mtid);
        atomMap.put("mtxid", mtxid);

        // Example: after three maps for uid "a", seq is 3. A call where the config uid is "b"
        // resets seq, puts "0" and leaves seq at 1. A null config uid counts as "".
        String uid = getUid();
        if (!uid.equals(this.uid)) {
            seq = 0;
            TrackerLogger.i(String.format("TrackerAtomManager: uid更换 %s -> %s, seq重置为0", this.uid, uid));
            this.uid = uid;
        }
        atomMap.put("seq", String.valueOf(seq++));


        // Extras go in last, so an extra whose key matches a built-in one such as "conn" replaces
        // it. The copy locks the extras map itself, and a failure is only logged.
        if (trackerConfig != null && trackerConfig.getExtras() != null) {
            synchronized (trackerConfig.getExtras()) {
                try {
                    atomMap.putAll(trackerConfig.getExtras());
                } catch (Throwable e) {
                    TrackerLogger.e(String.format("TrackerAtomManager: 读取extras发生异常, e=%s", e));
                }
            }
        }

        return atomMap;
    }

    public String getCv() {
        return cv;
    }

    /**
     * Reads the network type fresh on each call, unlike the cached conn; it returns lowercase
     * "unknown" before init.
     */
    public String getNetWorkName() {
        if (mContext != null) {
            return NetworkTypeUtils.getNetworkType(mContext);
        }
        return "unknown";
    }

    @Deprecated
    public String getNetWorkType() {
        if (mContext == null) {
            return "UNKNOWN";
        }
        ConnectivityManager connectivityManager = ((ConnectivityManager) mContext.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE));

        if (connectivityManager == null) {
            return "ConnectivityManager not found";
        }
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            String typeName = networkInfo.getTypeName();

            if (typeName.equalsIgnoreCase("WIFI")) {
                return "WIFI";
            } else if (typeName.equalsIgnoreCase("MOBILE")) {
                String proxyHost = Proxy.getDefaultHost();
                return TextUtils.isEmpty(proxyHost) ? mobileNetworkType() : "WAP";
            } else {
                return "UNKNOWN";
            }
        }

        return "UNKNOWN";
    }

    public String getUid() {
        // Never returns null: a missing config and a null uid both give "".
        TrackerConfig trackerConfig = Trackers.getInstance().getTrackerConfig();
        if (trackerConfig == null) {
            return "";
        }
        String uid = trackerConfig.getUid();
        return uid != null ? uid : "";
    }

    public void init(Context context) {
        // Only the first init with a non-null context takes effect, so cv, uid, ua and osversion
        // keep their first values.
        if (mContext != null) {
            TrackerLogger.i("TrackerAtomManager has been initialized");
            return;
        }
        mContext = context;

        TrackerConfig trackerConfig = Trackers.getInstance().getTrackerConfig();
        if (trackerConfig != null) {
            cv = trackerConfig.getCv();
            uid = trackerConfig.getUid();
        } else {

            cv = "";
            uid = "";
        }
        // ua is the manufacturer followed by the model with all spaces removed. osversion looks
        // like "android_33" on SDK 33.
        ua = (Build.MANUFACTURER + Build.MODEL).replace(" ", "");
        osversion = "android_" + Integer.toString(Build.VERSION.SDK_INT);
        TrackerLogger.i("TrackerAtomManager init");
    }

    public void refreshNetworkInfo() {
        // Does nothing before init; otherwise it overwrites conn, which the next getAtomMap
        // reports.
        if (mContext == null) {
            return;
        }
        conn = NetworkTypeUtils.getNetworkType(mContext);
    }

    public static class TrackerAtomNetworkChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Refreshes only while tracking is enabled; otherwise conn keeps its last value until
            // a broadcast arrives while enabled.
            if (action != null && action.equals("android.net.conn.CONNECTIVITY_CHANGE")) {
                if (Trackers.getInstance().isEnable()) {
                    TrackerAtomManager.getInstance().refreshNetworkInfo();
                }
            }
        }
    }
}
