/*
 * Collects device, network and business parameters into one shared AtomModel held by a singleton,
 * and delivers persistent device identifiers (smid, oaid) and uid changes to registered observers.
 * Callers first run initAtom or initAtomWithoutSzlm, which binds an application-level context and
 * fills static device fields. They then run initSmidAndOaid on the main thread, which reads
 * telephony and wifi data, registers a connectivity receiver, and either reuses identifiers cached
 * in the "atom_sp" preferences or polls the Main SDK every ten seconds on Timer threads until one
 * is cached. Business fields come in through Builder objects, whose build() merges their non-null
 * values into the model via buildBizParam.
 */
package com.quavatro.cyvozo.atom;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import cn.shuzilm.core.Listener;
import cn.shuzilm.core.Main;

import com.quavatro.cyvozo.atom.meta.AtomMeta;
import com.quavatro.cyvozo.atom.utils.AtomMd5Utils;
import com.quavatro.cyvozo.atom.utils.AtomNetworkUtils;
import com.talrivan.cupid.utils.EncryptUtils;
import risk.resource.ResourceStrings;
import com.quavatro.cyvozo.atom.utils.SystemInfoUtils;
import com.quavatro.cyvozo.logger.IKLog;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

import androidx.core.content.ContextCompat;

/**
 * 统一处理业务相关参数等内容。<br>
 * 更新所有属性之后，调用 {@link Builder#build()} 方法生效。
 * 其它需要调用时，调用 {@link #getInstance()} 获取全局唯一实例。
 * 使用之前，首先调用 {@link #initAtom(Context)} 进行初始化。<br>
 */
public class AtomManager {
    public static final String TAG = "AtomManager";
    /**
     * Resource name looked up through ResourceStrings in initSmidAndOaid; a non-empty value found
     * under it is passed to Main.setConfig("url", ...).
     */
    public static final String IK_SZLM_PROXY = "ik_szlm_proxy";
    @SuppressLint("StaticFieldLeak")
    public final static AtomManager sInstance = new AtomManager();
    /**
     * Shared state that every builder, init step and refresh method writes; final, so the
     * reference handed out by getAtomModel stays the same object for the process.
     */
    public final AtomModel mAtomModel = new AtomModel();
    /**
     * Non-null means initialized: both init methods return early once it is set, and the refresh
     * methods bail out while it is null.
     */
    public Context mContext;
    /**
     * Preferences named "atom_sp" that cache "smid" and "oaid" across launches; created in
     * initAtomWithoutSzlm, so initSmidAndOaid and its timers depend on that having run first.
     */
    public SharedPreferences atomSp;
    /**
     * Copy-on-write list, so a notification loop on a timer thread iterates a snapshot and is not
     * disturbed by add or remove calls made meanwhile from another thread.
     */
    public final CopyOnWriteArrayList<AtomObserver> mAtomObservers = new CopyOnWriteArrayList<>();
    /**
     * Once-only flag for initSmidAndOaid; only read and written on the main thread, because that
     * method enforces the main thread before touching it.
     */
    public boolean hasInitializedSmidAndOaid;

    /**
     * These switches are checked each time a value is queried; turning one off later does not
     * erase a value already stored in mAtomModel.
     */
    public boolean isAidEnable = true;
    public boolean isImsiEnable = true;
    public boolean isImeiEnable = true;
    public boolean isWifiInfoEnable = true;
    public boolean isIccEnable = true;

    /**
     * Applies a builder as a partial update: a field that is null in the builder leaves the model
     * unchanged, so a builder carrying only setVv("x") touches vv alone. Nothing here ever clears
     * a model field back to null.
     */
    private void buildBizParam(Builder builder) {
        if (builder == null) {
            return;
        }

        if (builder.getLc() != null) {
            mAtomModel.lc = builder.getLc();
            IKLog.i(TAG, "set lc: " + mAtomModel.lc);
        }

        if (builder.getCv() != null) {
            mAtomModel.cv = builder.getCv();
            IKLog.i(TAG, "set cv: " + mAtomModel.cv);
        }

        if (builder.getCc() != null) {
            mAtomModel.cc = builder.getCc();
            IKLog.i(TAG, "set cc: " + mAtomModel.cc);
        }

        // Only arrays of exactly two entries are applied; setUidSid always builds one, so a
        // uid_sid of another length assigned directly to the public field is ignored.
        final String[] uid_sid = builder.getUidSid();
        if (uid_sid != null && uid_sid.length == 2) {
            // Locked on the model so reading the old uid, swapping the array and notifying happen
            // as one step relative to other builds.
            synchronized (mAtomModel) {
                final String oldUid = mAtomModel.uid_sid[0];
                final String curUid = uid_sid[0];
                // The builder's own array is stored, not a copy, so later writes into that
                // builder's uid_sid are visible in the model.
                mAtomModel.uid_sid = uid_sid;
                // Fires on any change, including null to "42" and "42" to null (observers then
                // receive null); setting "42" again while it is already "42" stays silent.
                if ((oldUid != null && !oldUid.equals(curUid)) || (oldUid == null && curUid != null)) {
                    for (AtomObserver observer : mAtomObservers) {
                        if (observer != null) {
                            observer.onUidUpdated(uid_sid[0]);
                        }
                    }
                }
                IKLog.d(TAG, "set uid: " + mAtomModel.uid_sid[0]);
                IKLog.d(TAG, "set sid: " + mAtomModel.uid_sid[1]);
            }
        }

        if (builder.getDevi() != null) {
            mAtomModel.devi = builder.getDevi();
        }

        if (builder.getVv() != null) {
            mAtomModel.vv = builder.getVv();
        }

        if (builder.getSmid() != null) {
            mAtomModel.smid = builder.getSmid();
            IKLog.i(TAG, "set smid: " + mAtomModel.smid);
        }

        if (builder.getLogid() != null) {
            mAtomModel.logid = builder.getLogid();
        }

        if (builder.getCpu() != null) {
            mAtomModel.cpu = builder.getCpu();
        }

        if (builder.getRam() != null) {
            mAtomModel.ram = builder.getRam();
        }

        if (builder.getNdid() != null) {
            mAtomModel.ndid = builder.getNdid();
        }

        if (builder.getSourceInfo() != null) {
            mAtomModel.source_info = builder.getSourceInfo();
        }

        if (builder.getProto() != null) {
            mAtomModel.proto = builder.getProto();
        }

        if (builder.getOaid() != null) {
            mAtomModel.oaid = builder.getOaid();
            IKLog.i(TAG, "set oaid: " + mAtomModel.oaid);
        }

        // atid and ongd arrive already encrypted and upper-cased by the builder's setLatitude and
        // setLongitude.
        String atid = builder.getAtid();
        if (atid != null) {
            mAtomModel.atid = atid;
        }

        String ongd = builder.getOngd();
        if (ongd != null) {
            mAtomModel.ongd = ongd;
        }

        String lca_coun = builder.getLcaCoun();
        if (lca_coun != null) {
            mAtomModel.lca_coun = lca_coun;
        }

        String lcaLang = builder.getLcaLang();
        if (lcaLang != null) {
            mAtomModel.lca_lang = lcaLang;
        }

        String ik_token = builder.getAppToken();
        if (ik_token != null) {
            mAtomModel.ik_token = ik_token;
            IKLog.i(TAG, "set ik_token");
        }

        // Merged with putAll, so keys accumulate across builds: a repeated key takes the newest
        // value, and no key is ever removed here.
        final Map<String, String> exParams = builder.getExParams();
        if (exParams != null && !exParams.isEmpty()) {
            mAtomModel.exParams.putAll(exParams);
            IKLog.i(TAG, "put exParams: " + exParams.toString());
        }

    }

    /**
     * 获取 android id
     *
     * @return aid
     */
    private String getAid() {
        // When disabled, returns "" without querying; initSmidAndOaid stores the result in
        // mAtomModel.aid once, so the switch must be set before that call.
        if (!isAidEnable) {
            return "";
        }

        IKLog.d(TAG, "query aid");
        return Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * 获取设备生产商
     *
     * @return 设备生产商
     */
    private String getDevmM() {
        return Build.MANUFACTURER;
    }

    /**
     * @return icc
     */
    private String getIcc() {
        // The three telephony getters share one gate sequence (switch, platform version,
        // permission, service, guarded call), and every failing step yields "" rather than null,
        // so callers can test the result with isEmpty.
        if (!isIccEnable) {
            return "";
        }

        // Android Q 限制获取imsi、imei、meid、icc等信息。
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return "";
        }

        // Without READ_PHONE_STATE the telephony call would throw a SecurityException; checking
        // first lets the method log a specific reason and return "".
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            IKLog.e(TAG, "can not get icc, no read phone state permission");
            return "";
        }

        TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        if (null == telephonyManager) {
            return "";
        }

        String result = "";
        try {
            IKLog.d(TAG, "query icc");
            // Any exception is caught and logged without its cause, leaving result as "".
            result = telephonyManager.getSimSerialNumber();
        } catch (Exception e) {
            IKLog.e(TAG, "get ICC Error");
        }

        return result != null ? result : "";
    }

    /**
     * @return android imei
     */
    private String getImei() {
        // Same gate sequence as getIcc; only the TelephonyManager call differs.
        if (!isImeiEnable) {
            return "";
        }

        // Android Q 限制获取imsi、imei、meid、icc等信息。
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return "";
        }

        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            IKLog.e(TAG, "can not get imei, no read phone state permission");
            return "";
        }

        TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        if (null == telephonyManager) {
            return "";
        }

        String result = "";
        try {
            IKLog.d(TAG, "query imei ...");
            // IMEI设备的唯一识别码
            result = telephonyManager.getDeviceId();
        } catch (Exception e) {
            IKLog.e(TAG, "get IMEI Error");
        }

        return result != null ? result : "";
    }

    /**
     * @return android imsi
     */
    private String getImsi() {
        // Same gate sequence as getIcc, ending in getSubscriberId.
        if (!isImsiEnable) {
            return "";
        }

        // Android Q 限制获取imsi、imei、meid、icc等信息。
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return "";
        }

        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            IKLog.e(TAG, "can not get imsi, no read phone state permission");
            return "";
        }

        TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        if (null == telephonyManager) {
            return "";
        }

        String result = "";
        try {
            IKLog.d(TAG, "query imsi ...");
            result = telephonyManager.getSubscriberId();
        } catch (Exception e) {
            IKLog.e(TAG, "get IMSI Error");
        }

        // 确保返回的不是null
        return result != null ? result : "";
    }

    /**
     * The instance exists before initAtom, but most methods do nothing useful until mContext is
     * set.
     */
    public static AtomManager getInstance() {
        return sInstance;
    }

    /**
     * UI平台+系统版本号，如 android_29
     *
     * @return as above
     */
    private String getOsVersion() {
        // For example, SDK_INT 34 gives "android_34".
        return "android_" + Integer.toString(Build.VERSION.SDK_INT);
    }

    /**
     * @return 获取厂商与机型信息
     */
    private String getUa() {
        String UA;
        try {
            // Spaces are removed after concatenation and no separator is inserted, so manufacturer
            // "Foo" and model "Bar 9" give "FooBar9".
            UA = (Build.MANUFACTURER + Build.MODEL).replace(" ", "");
        } catch (Exception e) {
            UA = "";
            IKLog.e(TAG, "getUa Error");
        }
        return UA;
    }

    /**
     * @return wifi SSID 和 wifi BSSID
     */
    private String[] getWifiState() {
        // Index 0 holds the transformed SSID and index 1 the BSSID; both start as "", so every
        // early return still hands back a two-entry array, as refreshNetworkState expects.
        String[] wifiStates = new String[]{"", ""};
        if (!isWifiInfoEnable) {
            return wifiStates;
        }

        if (mContext == null) {
            return wifiStates;
        }

        try {
            // If SystemInfoUtils.needAskLocationPermissionVivo6 returns true or throws, wifi data
            // is skipped entirely.
            if (SystemInfoUtils.needAskLocationPermissionVivo6(mContext)) {
                return wifiStates;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return wifiStates;
        }

        try {
            WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
            // If getSystemService returns null, the resulting NullPointerException is caught by
            // the Throwable handler below and both entries stay "".
            WifiInfo info = wifiManager.getConnectionInfo();
            if (info != null) {
                IKLog.d(TAG, "query wifi info");
                String ssid = info.getSSID();
                String bssid = info.getBSSID();

                if (!TextUtils.isEmpty(ssid)) {
                    // The SSID is never stored raw: the platform-default bytes of whatever getSSID
                    // returned are passed through AtomMd5Utils.encode.
                    ssid = AtomMd5Utils.encode(ssid.getBytes());
                } else {
                    ssid = "";
                }

                // Colons are stripped, so "aa:bb:cc:dd:ee:ff" becomes "aabbccddeeff"; a non-empty
                // value without any colon is replaced by "".
                if (!TextUtils.isEmpty(bssid) && bssid.contains(":")) {
                    bssid = bssid.replaceAll(":", "");
                } else {
                    bssid = "";
                }

                wifiStates[0] = ssid;
                wifiStates[1] = bssid;
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

        return wifiStates;
    }

    /**
     * 读取AtomMeta的相关属性值
     *
     * @param context mContext
     */
    private void initFromAtomMeta(Context context) {
        // Only non-empty meta values override the model, so a missing entry keeps the current
        // value. Runs last in initAtomWithoutSzlm; initAtom then replaces cc again when it is
        // given a non-empty countryCode.
        AtomMeta meta = AtomMeta.obtainFrom(context);
        if (!TextUtils.isEmpty(meta.appToken)) {
            mAtomModel.ik_token = meta.appToken;
        }

        if (!TextUtils.isEmpty(meta.appId)) {
            mAtomModel.ik_appid = meta.appId;
        }


        if (!TextUtils.isEmpty(meta.cv)) {
            mAtomModel.cv = meta.cv;
        }

        if (!TextUtils.isEmpty(meta.cc)) {
            mAtomModel.cc = meta.cc;
        }

        if (!TextUtils.isEmpty(meta.lc)) {
            mAtomModel.lc = meta.lc;
        }
    }

    /**
     * 监听网络变化，方便获取ssid等信息
     */
    private void initNetworkChangeReceiver() {
        // Registered on the stored application context with the highest priority. The receiver
        // instance is not kept in a field; the once-only flag in initSmidAndOaid limits this to
        // one registration per process.
        final IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.setPriority(Integer.MAX_VALUE);
        final AtomNetworkChangeReceiver receiver = new AtomNetworkChangeReceiver();
        mContext.registerReceiver(receiver, intentFilter);
    }

    /**
     * Valid means non-null, with at least one character other than '0' after trimming: "  000 "
     * and "" fail, while "0a0" passes. Applied both to the cached smid and to each id the SDK
     * returns.
     */
    private boolean isValidSmid(String smid) {
        if (smid == null) {
            return false;
        }

        String trimSmid = smid.trim();
        int length = trimSmid.length();
        if (length <= 0) {
            return false;
        }

        boolean allZero = true;
        for (int index = 0; index < length; ++index) {
            if (trimSmid.charAt(index) != '0') {
                allZero = false;
                break;
            }
        }

        return !allZero;
    }

    /**
     * 添加Atom事件观察者
     *
     * @param atomObserver 观察者
     */
    public void addAtomObserver(AtomObserver atomObserver) {
        // Registers the observer and replays any smid or oaid already in the model, so an observer
        // added after the identifiers arrived still gets them; the uid is not replayed. Adding the
        // same observer twice makes it receive every event twice.
        if (atomObserver != null) {
            mAtomObservers.add(atomObserver);

            if (!TextUtils.isEmpty(mAtomModel.getSmid())) {
                atomObserver.onSmidAcquired(mAtomModel.getSmid());
            }
            if (!TextUtils.isEmpty(mAtomModel.getOaid())) {
                atomObserver.onOaidAcquired(mAtomModel.getOaid());
            }
        }
    }

    /**
     * Encrypt native int to string.
     *
     * @param source native int
     * @return encrypted string
     */
    public String encrypt(String source) {
        // Delegates to EncryptUtils.encrypt, the same function the builder's setLatitude and
        // setLongitude use.
        return EncryptUtils.encrypt(source);
    }

    /**
     * 获取{@link Builder}
     *
     * @return {@link Builder}
     */
    public Builder getAtomBuilder() {
        // Each call returns a fresh builder with every field null and an empty exParams; nothing
        // takes effect until its build() is called.
        return new Builder();
    }

    /**
     * 获取AtomModel
     *
     * @return AtomModel
     */
    public AtomModel getAtomModel() {
        // Returns the live shared model, not a snapshot, so updates from build() and from the
        // timer callbacks are visible through it.
        return mAtomModel;
    }

    /**
     * 获取当前设置的Context
     *
     * @return current applicationContext
     */
    public Context getContext() {
        return mContext;
    }

    /**
     * 初始化Atom的Context，必须初始化，否则除大部分方法不可用
     *
     * @param context context
     */
    public void initAtom(final Context context) {
        // Passes "", which the two-argument form treats as no country code.
        initAtom(context, "");
    }

    /**
     * 初始化Atom的Context，必须初始化，否则除大部分方法不可用
     *
     * @param context        不可为null
     * @param countryCode 国家码
     */
    public void initAtom(final Context context, final String countryCode) {
        // If initAtomWithoutSzlm ran earlier, this returns here too, so the identifiers then need
        // initSmidAndOaid to be called directly.
        if (mContext != null) {
            IKLog.w(TAG, "you had been initialized ikatom before.");
            return;
        }

        initAtomWithoutSzlm(context);

        // Applied after initAtomWithoutSzlm, so a non-empty argument wins over the meta cc, and
        // before initSmidAndOaid, which uses cc as the query country code.
        if (!TextUtils.isEmpty(countryCode)) {
            mAtomModel.cc = countryCode;
        }

        // Inherits initSmidAndOaid's main-thread check: called off the main thread, initAtom
        // throws IllegalStateException after mContext has already been set.
        initSmidAndOaid();
    }

    /**
     * 只初始化基础参数，无需进行数盟sdk加载
     *
     * @param context 不可为null
     */
    public void initAtomWithoutSzlm(final Context context) {
        if (mContext != null) {
            IKLog.w(TAG, "you had been initialized ikatom before.");
            return;
        }
        if (context == null) {
            IKLog.e(TAG, "can not get application context or base context!");
            return;
        }

        IKLog.i(TAG, "initAtomWithoutSzlm");
        Context tempContext = context;
        // An Activity or Service is replaced by its application context so the static singleton
        // does not hold a UI component alive; any other context is stored as given.
        if (tempContext instanceof Activity || tempContext instanceof Service) {
            Context applicationContext = tempContext.getApplicationContext();
            if (applicationContext != null) {
                tempContext = applicationContext;
            }
        }
        mContext = tempContext;
        // Created before any identifier work, because initSmidAndOaid and its timers read and
        // write this file.
        atomSp = mContext.getSharedPreferences("atom_sp", Context.MODE_PRIVATE);
        mAtomModel.ua = getUa();
        mAtomModel.osversion = getOsVersion();
        mAtomModel.dev_name = getDevmM();
        // Seeds atid and ongd by encrypting "0" through the int overloads; the double overloads
        // would encrypt "0.0" instead.
        getAtomBuilder().setLatitude(0).setLongitude(0).build();
        initFromAtomMeta(tempContext);
    }

    /**
     * 必须先调用{@link #initAtom(Context)}方法后，再调用该方法，否则抛异常
     */
    public void initSmidAndOaid() {
        // 强制初始化检查
        final Context context = mContext;
        // mContext is copied to a final local so the anonymous timer and listener classes below
        // can capture it.
        if (context == null) {
            throw new IllegalStateException("ikatom need initialize first!");
        }

        // 强制在主线程上面进行初始化
        if (Looper.getMainLooper() != Looper.myLooper()) {
            // Checked before the once-only flag, so a call from the wrong thread leaves the flag
            // unset and a later call on the main thread still runs.
            throw new IllegalStateException("Smid SDK must init in main thread!!");
        }

        // 初始化
        if (hasInitializedSmidAndOaid) {
            return;
        }
        // Set before any work, so if a later step throws, every retry returns immediately.
        hasInitializedSmidAndOaid = true;
        IKLog.i(TAG, "initSmidAndOaid");

        // These fill aid, telephony ids, connection type and wifi fields synchronously, before any
        // identifier notification below.
        mAtomModel.aid = getAid();
        refreshDeviceInfo();
        refreshNetworkState();
        initNetworkChangeReceiver();

        // Values cached by earlier launches decide whether polling is needed at all.
        String smid = atomSp.getString("smid", "");
        String oaid = atomSp.getString("oaid", "");

        // Main.init precedes every setConfig and query call made below.
        Main.init(context, "YOUR_SZLM_API_KEY");
        String url = ResourceStrings.getStringResource(context, IK_SZLM_PROXY);
        if (!TextUtils.isEmpty(url)) {
            // A result of 0 is logged as "success"; any other code is printed as it is.
            int result = Main.setConfig("url", url);
            IKLog.i(TAG, String.format("shuzilm use proxy: %s, result=%s", url, result == 0 ? "success" : result));
        }
        Main.setConfig("cdlmt", "1");
        Main.setConfig("pkglist", "1");

        String countryCode = "";
        if (mAtomModel.cc != null) {
            countryCode = mAtomModel.cc;
        }

        // A cached smid that is non-empty but invalid, such as "000", still counts as missing and
        // starts polling.
        boolean needSmid = !isValidSmid(smid);
        boolean needOaId = TextUtils.isEmpty(oaid);

        // smid操作
        if (needSmid) {
            final String queryCountryCode = countryCode;
            // Each Timer runs its tasks on its own background thread; the task runs once
            // immediately and then every 10 000 ms until cancelled.
            final Timer smidTask = new Timer();
            smidTask.schedule(new TimerTask() {

                // The first two runs query right away. From the third run on, a run is skipped
                // while there is no internet, a system HTTP or HTTPS proxy, or (on API 21 and
                // later) a VPN. runTime is never reset, so every later attempt goes through these
                // checks.
                final static public int RUN_TIME_LIMIT = 2;

                public int runTime = 0;

                @Override
                public void run() {
                    runTime = Math.max(runTime, 0);
                    // Polling stops on the cache, not on the callback: once a handler has written
                    // "smid", the next run cancels the timer. Any non-empty cached value stops it.
                    String cacheSmid = atomSp.getString("smid", "");
                    if (TextUtils.isEmpty(cacheSmid)) {
                        // Trace: run 1 sets runTime to 1 and run 2 sets it to 2, and both query
                        // without checks; run 3 sets it to 3, which exceeds 2, so the network
                        // checks apply.
                        ++runTime;
                        if (runTime > RUN_TIME_LIMIT) {
                            if (!AtomNetworkUtils.isConnectingInternet(context)) {
                                IKLog.w(TAG, "检测到没有连接网络, 本次暂不尝试获取smid");
                                return;
                            }
                            boolean hasHttpProxy = AtomNetworkUtils.hasHttpProxy();
                            boolean hasHttpsProxy = AtomNetworkUtils.hasHttpsProxy();
                            if (hasHttpProxy || hasHttpsProxy) {
                                IKLog.w(TAG, "检测到有系统代理, 本次暂不尝试获取smid");
                                return;
                            }

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                if (AtomNetworkUtils.isConnectingVpn(context)) {
                                    IKLog.w(TAG, "检测到正在使用VPN, 本次暂不尝试获取smid");
                                    return;
                                }
                            }
                        }
                        IKLog.i(TAG, "try to query smid from szlm sdk ...");
                        // The reply is asynchronous and arrives in the Listener; if it takes
                        // longer than one period, the next tick may send another query, and each
                        // valid reply then stores and notifies.
                        Main.getQueryID(context, queryCountryCode, "", 1,
                                new Listener() {
                                    @Override
                                    public void handler(String id) {
                                        // An invalid reply is only logged; nothing is cached, so
                                        // the timer keeps polling.
                                        if (isValidSmid(id)) {
                                            IKLog.i(TAG, "got smid from szlm sdk: " + id);
                                            // The id is written to preferences first so the next
                                            // timer run cancels. The builder then stores it in the
                                            // model through buildBizParam, and after that
                                            // observers are told.
                                            atomSp.edit().putString("smid", id).apply();
                                            // 赋值，触发刷新
                                            getInstance().getAtomBuilder().setSmid(id).build();
                                            if (mAtomObservers != null) {
                                                for (AtomObserver observer : mAtomObservers) {
                                                    if (observer != null) {
                                                        observer.onSmidAcquired(id);
                                                    }
                                                }
                                            }
                                        } else {
                                            IKLog.i(TAG, "got smid from szlm sdk failed!! " + id);
                                        }
                                    }
                                });
                    } else {
                        smidTask.cancel();
                    }
                }

            }, 0, 10 * 1000);
        } else {
            // On a cache hit, the model is updated and the observers present at this moment are
            // notified synchronously on the main thread; observers added later get the value
            // through addAtomObserver's replay.
            IKLog.i(TAG, "got smid from cache: " + smid);
            // 赋值，触发刷新
            getInstance().getAtomBuilder().setSmid(smid).build();
            if (mAtomObservers != null) {
                for (AtomObserver observer : mAtomObservers) {
                    if (observer != null) {
                        observer.onSmidAcquired(smid);
                    }
                }
            }
        }

        // oaId操作
        if (needOaId) {
            // Unlike the smid task, this one has no run limit and no network, proxy or VPN checks:
            // it calls getOpenAnmsID on every tick until a non-empty result is cached. Empty
            // results are ignored without logging.
            final Timer oaidTask = new Timer();
            oaidTask.schedule(new TimerTask() {
                @Override
                public void run() {
                    String cacheOaId = atomSp.getString("oaid", "");
                    if (TextUtils.isEmpty(cacheOaId)) {
                        Main.getOpenAnmsID(context,
                                new Listener() {
                                    @Override
                                    public void handler(String result) {
                                        if (!TextUtils.isEmpty(result)) {
                                            IKLog.i(TAG, "got oaid from szlm sdk: " + result);
                                            // Same order as for smid: cache first, then the model
                                            // via a builder, then the observers.
                                            atomSp.edit().putString("oaid", result).apply();
                                            // 赋值，触发刷新
                                            getInstance().getAtomBuilder().setOaid(result).build();
                                            if (mAtomObservers != null) {
                                                for (AtomObserver observer : mAtomObservers) {
                                                    if (observer != null) {
                                                        observer.onOaidAcquired(result);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                });
                    } else {
                        oaidTask.cancel();
                    }
                }
            }, 0, 10 * 1000);
        } else {
            IKLog.i(TAG, "got oaid from cache: " + oaid);
            // 赋值，触发刷新
            getInstance().getAtomBuilder().setOaid(oaid).build();
            if (mAtomObservers != null) {
                for (AtomObserver observer : mAtomObservers) {
                    if (observer != null) {
                        observer.onOaidAcquired(oaid);
                    }
                }
            }
        }
    }

    /**
     * 刷新设备信息
     */
    public void refreshDeviceInfo() {
        // Each identifier is queried only while its model field is empty, so a value once obtained
        // is kept for the process and an empty one is queried again on the next call.
        if (mContext == null) {
            IKLog.e(TAG, "ikatom has not been initialized!");
            return;
        }

        mAtomModel.imsi = TextUtils.isEmpty(mAtomModel.imsi) ? getImsi() : mAtomModel.imsi;
        mAtomModel.imei = TextUtils.isEmpty(mAtomModel.imei) ? getImei() : mAtomModel.imei;
        mAtomModel.icc = TextUtils.isEmpty(mAtomModel.icc) ? getIcc() : mAtomModel.icc;
    }

    /**
     * 刷新网络相关信息[ssid,bssid]
     */
    public void refreshNetworkState() {
        // Unlike device info, conn, mtid and mtxid are overwritten on every call, including with
        // "" when wifi reading is disabled or fails.
        if (mContext == null) {
            IKLog.w(TAG, "ikatom has not been initialized! can't refreshNetworkState");
            return;
        }

        mAtomModel.conn = AtomNetworkUtils.getNetworkType(mContext);
        String[] wifiStates = getWifiState();
        if (wifiStates != null && wifiStates.length >= 2) {
            mAtomModel.mtid = wifiStates[0];
            mAtomModel.mtxid = wifiStates[1];
        }
    }

    /**
     * 删除Atom事件观察者
     *
     * @param atomObserver 观察者
     */
    public void removeAtomObserver(AtomObserver atomObserver) {
        // Removes one occurrence, so an observer added twice stays registered once.
        mAtomObservers.remove(atomObserver);
    }

    /**
     * Reverse native int input string.
     *
     * @param original native int in string
     * @return Reversed input string
     */
    public String reverseHexString(String original) {
        return EncryptUtils.reverseHexString(original);
    }

    /* ============================= [ payload util methods] ===================================================================== */

    /**
     * 设置是否开启aid读取，由用户决定是否打开，默认打开
     *
     * @param enable 是否打开
     */
    public void setAidEnable(boolean enable) {
        // Only affects queries made afterwards; aid is read once, in initSmidAndOaid, so this must
        // be called before that call to have any effect.
        isAidEnable = enable;
        IKLog.i(TAG, "setAidEnable = " + enable);
    }

    /**
     * 设置是否开启icc读取，由用户决定是否打开，默认打开
     *
     * @param enable 是否打开
     */
    public void setIccEnable(boolean enable) {
        // Takes effect only while the matching model field is still empty; refreshDeviceInfo keeps
        // a value it already holds. The imei and imsi switches below behave the same way.
        isIccEnable = enable;
        IKLog.i(TAG, "setIccEnable = " + enable);
    }

    /**
     * 设置是否开启imei读取，由用户决定是否打开，默认打开
     *
     * @param enable 是否打开
     */
    public void setImeiEnable(boolean enable) {
        isImeiEnable = enable;
        IKLog.i(TAG, "setImeiEnable = " + enable);
    }

    /**
     * 设置是否开启imsi读取，由用户决定是否打开，默认打开
     *
     * @param enable 是否打开
     */
    public void setImsiEnable(boolean enable) {
        isImsiEnable = enable;
        IKLog.i(TAG, "setImsiEnable = " + enable);
    }

    /**
     * 设置是否开启wifi相关读取，由用户决定是否打开，默认打开
     *
     * @param enable 是否打开
     */
    public void setWifiInfoEnable(boolean enable) {
        // Checked on every refreshNetworkState; after turning it off, the next refresh writes ""
        // into mtid and mtxid.
        isWifiInfoEnable = enable;
        IKLog.i(TAG, "setWifiInfoEnable = " + enable);
    }

    /**
     * Atom事件观察者
     */
    public interface AtomObserver {

        /**
         * smid事件回调
         *
         * @param smid smid
         */
        void onSmidAcquired(String smid);

        /**
         * oaid事件回调
         *
         * @param oaid oaid
         */
        void onOaidAcquired(String oaid);

        /**
         * uid事件回调
         *
         * @param uid uid
         */
        void onUidUpdated(String uid);

    }

    /* ============================= [ builder ] ===================================================================== */

    /**
     * 业务相关方法的构造类，提供各种set方法，最后调用build方法生效
     */
    public static class Builder {

        public String devi;
        public String vv;
        public String smid;
        public String ik_token;
        public String logid;
        public String cv;
        public String cc;
        public String lc;
        /**
         * Set as a fresh two-entry array by setUidSid; buildBizParam ignores any other length.
         */
        public String[] uid_sid;
        public String cpu;
        public String ram;
        public String ndid;
        public String source_info;
        public String proto;
        public String oaid;
        public String atid;
        public String ongd;
        public String lca_coun;
        public String lca_lang;
        /**
         * Filled by setEx and merged into the model's exParams on build, never replacing that map.
         */
        public final Map<String, String> exParams = new HashMap<>();

        public String getCpu() {
            return cpu;
        }

        public String getNdid() {
            return ndid;
        }

        public String getOaid() {
            return oaid;
        }

        /**
         * 加密后的纬度
         *
         * @return as above
         */
        public String getAtid() {
            return atid;
        }

        /**
         * 加密后的经度
         *
         * @return as above
         */
        public String getOngd() {
            return ongd;
        }

        /**
         * 二位国家代码
         *
         * @return as above
         */
        public String getLcaCoun() {
            return lca_coun;
        }

        /**
         * 语言，两位语言代码+下划线+两位国家代码
         *
         * @return as above
         */
        public String getLcaLang() {
            return lca_lang;
        }

        public String getRam() {
            return ram;
        }

        public String getCc() {
            return cc;
        }

        public String getDevi() {
            return devi;
        }

        public String getCv() {
            return cv;
        }

        public String getLc() {
            return lc;
        }

        public String getLogid() {
            return logid;
        }

        public String getProto() {
            return proto;
        }

        public String getSmid() {
            return smid;
        }

        public String getSourceInfo() {
            return source_info;
        }

        public String[] getUidSid() {
            return uid_sid;
        }

        public String getVv() {
            return vv;
        }

        public String getAppToken() {
            return ik_token;
        }

        public Map<String, String> getExParams() {
            return exParams;
        }

        public Builder setCpu(String cpu) {
            this.cpu = cpu;
            return this;
        }

        public Builder setNdid(String ndid) {
            this.ndid = ndid;
            return this;
        }

        /**
         * Use {@link com.quavatro.cyvozo.atom.AtomManager#initSmidAndOaid()}
         *
         * @param smid smid
         * @return builder
         */
        @Deprecated
        public Builder setSmid(String smid) {
            // Stored without any validity check; build() writes any non-null value into the model
            // but neither caches it nor notifies observers.
            this.smid = smid;
            return this;
        }

        /**
         * Use {@link com.quavatro.cyvozo.atom.AtomManager#initSmidAndOaid()}
         *
         * @param oaid oaid
         * @return builder
         */
        @Deprecated
        public Builder setOaid(String oaid) {
            this.oaid = oaid;
            return this;
        }

        /**
         * 纬度 [加密后存入atid]
         *
         * @param latitude 纬度
         * @return builder
         */
        public Builder setLatitude(int latitude) {
            // The int overload turns 31 into "31", while the double overload turns 31 into "31.0",
            // so the same number gives different encrypted strings depending on the overload.
            return setLatitude(String.valueOf(latitude));
        }

        /**
         * 纬度 [加密后存入atid]
         *
         * @param latitude 纬度
         * @return builder
         */
        public Builder setLatitude(double latitude) {
            return setLatitude(String.valueOf(latitude));
        }

        /**
         * 经度 [加密后存入ongd]
         *
         * @param longitude 经度
         * @return builder
         */
        public Builder setLongitude(int longitude) {
            return setLongitude(String.valueOf(longitude));
        }

        /**
         * 经度 [加密后存入ongd]
         *
         * @param longitude 经度
         * @return builder
         */
        public Builder setLongitude(double longitude) {
            return setLongitude(String.valueOf(longitude));
        }

        /**
         * 纬度
         *
         * @param latitude 纬度
         * @return builder
         * @see #setLatitude(double)
         * @see #setLatitude(int)
         */
        public Builder setLatitude(String latitude) {
            // The ciphertext is upper-cased before storage; an empty or null encryption result
            // leaves any earlier atid in this builder untouched.
            String encryptLatitude = EncryptUtils.encrypt(latitude);
            if (!TextUtils.isEmpty(encryptLatitude)) {
                atid = encryptLatitude.toUpperCase();
            }
            return this;
        }

        /**
         * 经度
         *
         * @param longitude 经度
         * @return builder
         * @see #setLongitude(double)
         * @see #setLongitude(int)
         */
        public Builder setLongitude(String longitude) {
            // Same handling as setLatitude: upper-cased ciphertext, and an empty result keeps the
            // earlier ongd.
            String encryptLongitude = EncryptUtils.encrypt(longitude);
            if (!TextUtils.isEmpty(encryptLongitude)) {
                ongd = encryptLongitude.toUpperCase();
            }
            return this;
        }

        public Builder setRam(String ram) {
            this.ram = ram;
            return this;
        }

        /**
         * Use {@link com.quavatro.cyvozo.atom.AtomManager#initAtom(Context, String)}
         *
         * @param cc cc
         * @return builder
         */
        @Deprecated
        public Builder setCc(String cc) {
            // Overwrites the model's cc on build, as initAtom's countryCode does at init time.
            this.cc = cc;
            return this;
        }

        public Builder setDevi(String devi) {
            this.devi = devi;
            return this;
        }

        /**
         * Use {@link com.quavatro.cyvozo.atom.AtomManager#initAtom(Context)}
         *
         * @param cv cv
         * @return builder
         */
        @Deprecated
        public Builder setCv(String cv) {
            this.cv = cv;
            return this;
        }

        public Builder setLogId(String logid) {
            this.logid = logid;
            return this;
        }

        public Builder setLca_coun(String lca_coun) {
            this.lca_coun = lca_coun;
            return this;
        }

        /**
         * 语言，两位语言代码+下划线+两位国家代码
         *
         * @param lca_lang as above
         * @return {@link com.quavatro.cyvozo.atom.AtomManager.Builder}
         */
        public Builder setLca_lang(String lca_lang) {
            this.lca_lang = lca_lang;
            return this;
        }

        /**
         * @param lc lc
         * @return builder
         */
        @Deprecated
        public Builder setLc(String lc) {
            this.lc = lc;
            return this;
        }

        public Builder setProto(String proto) {
            this.proto = proto;
            return this;
        }

        /**
         * @param source_info 作为statzero中source的补充字段，指定更精确的source来源
         * @return builder
         */
        public Builder setSourceInfo(String source_info) {
            this.source_info = source_info;
            return this;
        }

        /**
         * @param uid uid
         * @param sid sid
         * @return builder
         */
        public Builder setUidSid(String uid, String sid) {
            // Always a fresh two-entry array; a null uid or sid is accepted and stored as null.
            this.uid_sid = new String[2];
            this.uid_sid[0] = uid;
            this.uid_sid[1] = sid;
            return this;
        }

        public Builder setVv(String vv) {
            this.vv = vv;
            return this;
        }

        public Builder setAppToken(String token) {
            this.ik_token = token;
            return this;
        }

        public Builder setEx(String key, String value) {
            // Backed by a HashMap, so a later call with the same key replaces the earlier value.
            exParams.put(key, value);
            return this;
        }

        /**
         * Always targets the singleton; a builder may be built more than once, and each build
         * reapplies all of its non-null fields.
         */
        public void build() {
            AtomManager.getInstance().buildBizParam(this);
        }
    }
}
