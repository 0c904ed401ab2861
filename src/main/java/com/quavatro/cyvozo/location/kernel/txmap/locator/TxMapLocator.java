/*
 * Adapts the Tencent location SDK to the Locator interface. init stores the context and config,
 * resolves the API key, obtains the Tencent manager, registers a device ID and hooks app
 * foreground and background changes, and it must run before any request. updateLocation records
 * one listener per business name and starts a single Tencent request unless one is already
 * running. When the callback arrives it clears isBusy, unregisters itself, and notifies and
 * removes every waiting listener. A success is also cached for getLastKnownLocation. isBusy, the
 * listener map and the cached fix are the state shared between callers and the callback.
 */
package com.quavatro.cyvozo.location.kernel.txmap.locator;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.quavatro.cyvozo.atom.AtomManager;
import com.quavatro.cyvozo.location.config.IKLocationConfig;
import com.quavatro.cyvozo.location.kernel.Locator;
import com.quavatro.cyvozo.location.kernel.txmap.model.IKTxMapLocation;
import com.quavatro.cyvozo.location.listener.IKLocationUpdateListener;
import com.quavatro.cyvozo.location.log.LocationLogDelegate;
import com.quavatro.cyvozo.location.model.IKLocation;
import com.quavatro.cyvozo.logger.IKLog;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationManagerOptions;
import com.tencent.map.geolocation.TencentLocationRequest;

import app.lifecycle2.LifecycleListener;
import app.lifecycle2.AppLifecycleTracker;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

public class TxMapLocator implements Locator {

    public static final String TAG = "TxMapLocator";
    public static final String NAME = "txmap";

    /**
     * This holds the application context when there is one, otherwise the context passed to init;
     * isInit requires it to be non-null.
     */
    public Context mApplicationContext;
    public IKLocationConfig mGlobalConfig;

    /**
     * It is set inside synchronized start2locate and cleared by the Tencent callback. It is
     * volatile so the unsynchronized check in updateLocation sees the latest value.
     */
    public volatile boolean isBusy = false;

    /**
     * This is the fallback that getLastKnownLocation copies before any success. Because it is a
     * plain IKLocation, its copy keeps empty township and altitude and an empty POI list.
     */
    public final IKLocation mDefaultLocation = new IKLocation();
    /**
     * It is only assigned on a successful callback, after the listeners have been notified.
     */
    public IKTxMapLocation mLastKnownLocation;

    /**
     * This holds pending one-shot listeners keyed by business name. Each listener is removed as it
     * is notified.
     */
    public final ConcurrentHashMap<String, IKLocationUpdateListener> mSingleLocateListeners = new ConcurrentHashMap<>();

    public TencentLocationManager mTxLocationManager;
    /**
     * It is built during field initialisation and registered in init. It reads mTxLocationManager
     * at call time, so it does nothing until init has set the manager.
     */
    public final LifecycleListener mTentRunningStateCoordinator = genTencentRunningStateCoordinator();

    public LocationLogDelegate mLogDelegate;

    @Override
    public void init(Context context, IKLocationConfig globalConfig) {
        Context applicationContext = context.getApplicationContext();
        mApplicationContext = applicationContext == null ? context : applicationContext;
        // A null config is replaced with defaults so start2locate can read it, but the key branch
        // below still tests the original argument.
        mGlobalConfig = globalConfig == null ? new IKLocationConfig() : globalConfig;
        // An explicit apiKey overrides whatever TencentLocationManagerOptions already holds.
        // Otherwise the existing key is only checked and logged.
        if (globalConfig != null && !TextUtils.isEmpty(globalConfig.apiKey)) {
            TencentLocationManagerOptions.setKey(globalConfig.apiKey);
            log("已初始化腾讯定位, 若apiKey错误, 可能会出现发起定位后监听器无回调的问题");
        } else {
            String apiKey = TencentLocationManagerOptions.getKey();
            if (TextUtils.isEmpty(apiKey)) {
                log("未在初始化配置中找到腾讯定位apiKey, 若此时也没有在Meta-Data中配置, 可能会出现发起定位后监听器无回调的问题");
            } else {
                log("腾讯定位复用TencentLocationManagerOptions中已设置的apiKey");
            }
        }
        TencentLocationManager.setUserAgreePrivacy(true);
        mTxLocationManager = TencentLocationManager.getInstance(mApplicationContext);
        // Device ID registration may finish later, once AtomManager delivers an smid.
        configTxLocationDeviceId(mTxLocationManager);
        AppLifecycleTracker.getInstance().addListener(mTentRunningStateCoordinator);
    }

    @Override
    public boolean isInit() {
        return mApplicationContext != null && mTxLocationManager != null;
    }

    @Override
    public void updateLocation(String bizName, IKLocationUpdateListener listener) {
        // Before init the listener fails at once with code 9 and is never stored.
        if (!isInit()) {
            listener.onLocationUpdateFailed(9, "TxMapLocator must init first!!");
            return;
        }
        // A second request under the same bizName replaces the earlier listener, which then never
        // receives a callback.
        if (mSingleLocateListeners.get(bizName) != null) {
            log(String.format("[biz=%s] origin listener will be replace, because those are same biz name", bizName));
        }
        mSingleLocateListeners.put(bizName, listener);
        // While a request is in flight, the new listener just waits in the map and is served by
        // that request's callback.
        if (isBusy()) {
            log(String.format("[biz=%s] TxMapLocator is busy ... ... just wait for callback.", bizName));
            return;
        }
        start2locate();
    }

    @Override
    public void cancelUpdateLocation(String bizName) {
        // Removing the listener does not stop an in-flight Tencent request. It only means this
        // bizName gets no notification.
        mSingleLocateListeners.remove(bizName);
    }

    @NonNull
    @Override
    public IKTxMapLocation getLastKnownLocation() {
        // A fresh copy is returned so callers cannot alter the cached fix. Before the first
        // success, this is a copy of the empty default.
        return IKTxMapLocation.deepCopy(mLastKnownLocation == null ? mDefaultLocation : mLastKnownLocation);
    }

    @NonNull
    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public void setLogDelegate(LocationLogDelegate logDelegate) {
        mLogDelegate = logDelegate;
    }

    private void configTxLocationDeviceId(TencentLocationManager manager) {
        String smid = AtomManager.getInstance().getAtomModel().getSmid();
        if (!TextUtils.isEmpty(smid)) {
            String devId = generateDeviceID(smid);
            log("腾讯定位注册设备ID: " + devId);
            manager.setDeviceID(mApplicationContext, devId);
        } else {
            log("观察smid获取情况, 用于向腾讯定位注册设备ID");
            // The observer removes itself after the first smid, so this path sets the device ID at
            // most once. OAID events are ignored.
            AtomManager.getInstance().addAtomObserver(new AtomManager.AtomObserver() {
                @Override
                public void onSmidAcquired(String smid) {
                    String devId = generateDeviceID(smid);
                    log("腾讯定位注册设备ID: " + devId);
                    manager.setDeviceID(mApplicationContext, devId);
                    AtomManager.getInstance().removeAtomObserver(this);
                }

                @Override
                public void onOaidAcquired(String oaid) {

                }
            });
        }
    }

    /**
     * The returned listener mirrors app foreground and background state into the manager's extra
     * data under RunningState. It copies the field to a local so the null check and the call use
     * the same reference.
     */
    private LifecycleListener genTencentRunningStateCoordinator() {
        return new LifecycleListener() {
            @Override
            public void onForeground() {
                TencentLocationManager manager = mTxLocationManager;
                if (manager != null) {
                    log("txmap set running state = foreground");
                    manager.setExtraData("RunningState", "foreground");
                }
            }

            @Override
            public void onBackground() {
                TencentLocationManager manager = mTxLocationManager;
                if (manager != null) {
                    log("txmap set running state = background");
                    manager.setExtraData("RunningState", "background");
                }
            }
        };
    }

    // 取smid末尾32位作为设备ID, smid为空时退回uid或当前时间
    private String generateDeviceID(String smid) {
        if (!TextUtils.isEmpty(smid)) {
            int len = smid.length();
            // For example, a 40-character smid keeps characters 8 to 39, while a 20-character smid
            // is used whole because max(20-32, 0) is 0.
            return smid.substring(Math.max(len - 32, 0));
        }
        // This is reachable only if the observer delivers an empty smid. The uid, or else the
        // current time in milliseconds, then becomes the ID.
        String uid = AtomManager.getInstance().getAtomModel().getUid();
        return "" + (TextUtils.isEmpty(uid) ? System.currentTimeMillis() : uid);
    }

    private boolean isAllowGps(IKLocationConfig config) {
        // Every locationMode other than 1 allows GPS.
        return config.locationMode != 1;
    }

    private int getLocateMode(IKLocationConfig config) {
        // needAddress true gives request level 4, and false gives level 0.
        return config.needAddress ? 4 : 0;
    }

    private long getTimeoutLimit(IKLocationConfig config) {
        // For example, httpTimeOut 500 becomes 1000 and 3000 stays 3000, so the interval is never
        // below one second.
        return Math.max(config.httpTimeOut, 1000);
    }

    private boolean isBusy() {
        return isBusy;
    }

    /**
     * Together with the second busy check below, synchronized makes the test and set of isBusy
     * atomic, so two concurrent callers cannot both start a request.
     */
    private synchronized void start2locate() {
        if (!isInit()) {
            log("TxMapLocator isn't init, can't start to locate.");
            return;
        }
        if (isBusy()) {
            log("TxMapLocator is busy ... ... just wait for callback.");
            return;
        }
        isBusy = true;
        IKLocationConfig config = mGlobalConfig;
        boolean isAllowGps = isAllowGps(config);
        int locateMode = getLocateMode(config);
        long timeoutLimit = getTimeoutLimit(config);
        final TencentLocationRequest request = TencentLocationRequest
                .create()
                .setInterval(timeoutLimit) // 定位超时时长
                .setRequestLevel(locateMode) // 定位级别
                .setAllowGPS(isAllowGps); // 室外是否允许 GPS 定位
        // The manager is captured in a local so the callback removes updates from the same manager
        // it registered with.
        final TencentLocationManager txLocationManager = mTxLocationManager;
        TencentLocationListener txLocationListener = new TencentLocationListener() {
            @Override
            public void onLocationChanged(TencentLocation tencentLocation, int errorCode, String reason) {
                // 无论失败还是成功, 都要重置忙碌状态
                isBusy = false;
                // 关闭监听器
                txLocationManager.removeUpdates(this);
                log("tencent end locating");
                // Failures notify and clear every waiting listener and leave mLastKnownLocation
                // unchanged. A null result is reported as code 500.
                if (tencentLocation == null) {
                    notifyAllFailedAndClean(500, "腾讯定位返回结果为空");
                    return;
                }
                // 错误回调
                if (errorCode != 0) {
                    notifyAllFailedAndClean(errorCode, reason);
                    return;
                }
                // 内存缓存
                IKTxMapLocation result = IKTxMapLocation.fromTencentLocation(mApplicationContext, tencentLocation);
                result.locationSource = NAME;
                // All listeners share one copy that is separate from the cached result, so their
                // edits cannot reach what getLastKnownLocation copies from.
                notifyAllSuccessAndClean(IKTxMapLocation.deepCopy(result));
                mLastKnownLocation = result;
            }

            @Override
            public void onStatusUpdate(String name, int status, String desc) {
                // 状态更新, 名称与错误码、描述的对餐
                log(String.format("observed status: name = %s, status = %s, desc = %s", name, status, desc));
            }
        };
        log("txmap start to update location");
        // The main looper is passed as the callback looper, so the listener body, including the
        // busy reset, runs on the main thread.
        txLocationManager.requestLocationUpdates(request, txLocationListener, Looper.getMainLooper());
    }

    private void notifyAllSuccessAndClean(final IKLocation locationContent) {
        // The key snapshot lets the loop remove entries while iterating. remove returns null if
        // cancelUpdateLocation already took an entry, so each listener is notified at most once.
        ArrayList<String> keySet = new ArrayList<>(mSingleLocateListeners.keySet());
        for (String bizName : keySet) {
            if (bizName == null) {
                continue;
            }

            IKLocationUpdateListener listener = mSingleLocateListeners.remove(bizName);
            if (listener != null) {
                listener.onLocationUpdateSuccess(locationContent);
            }
        }
    }

    private void notifyAllFailedAndClean(final int errorCode, final String errorMsg) {
        // This uses the same snapshot-and-remove pattern as the success path, passing the SDK's
        // error code and reason to each listener.
        ArrayList<String> keySet = new ArrayList<>(mSingleLocateListeners.keySet());
        for (String bizName : keySet) {
            if (bizName == null) {
                continue;
            }

            IKLocationUpdateListener listener = mSingleLocateListeners.remove(bizName);
            if (listener != null) {
                listener.onLocationUpdateFailed(errorCode, errorMsg);
            }
        }
    }

    private void log(String message) {
        // The delegate is read once so a concurrent setLogDelegate cannot change it between the
        // check and the call. Without a delegate, messages go to IKLog at info level.
        LocationLogDelegate logger = mLogDelegate;
        if (logger != null) {
            logger.locationLog(message);
        } else {
            IKLog.i(TAG, message);
        }
    }
}
