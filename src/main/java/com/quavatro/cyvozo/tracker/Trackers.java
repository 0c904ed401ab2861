/*
 * Entry point of the tracking library, kept as one shared instance. init is accepted once: it
 * stores the application context and config, prepares storage helpers, the network client and the
 * common-field manager. It then builds one single-thread scheduled executor shared by data
 * persistence, both send strategies and the storage monitor. Each public sendTrackData overload
 * leads to the one that prefixes the event id with biz, builds a TrackerData and drops ids found
 * in filterMap. That one passes it to a private step that picks the real-time or batch strategy.
 * After shutdown, init, setEnable and every send return at once.
 */
package com.quavatro.cyvozo.tracker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.wellara.core.network.IKNetworkManager;
import com.quavatro.cyvozo.tracker.annotation.Track;
import com.quavatro.cyvozo.tracker.data.TrackerDataFactory;
import com.quavatro.cyvozo.tracker.model.TrackerData;
import com.quavatro.cyvozo.atom.utils.AtomMd5Utils;
import com.quavatro.cyvozo.tracker.model.TrackerPriority;
import com.quavatro.cyvozo.tracker.monitor.SendMonitor;
import com.quavatro.cyvozo.tracker.monitor.StorageMonitor;
import com.quavatro.cyvozo.tracker.send.OptimizedUnrealSendStrategy;
import com.quavatro.cyvozo.tracker.send.RealTimeSendStrategy;
import com.quavatro.cyvozo.tracker.send.UnrealTimeSendStrategy;
import com.quavatro.cyvozo.tracker.send.base.SendStrategy;
import com.quavatro.cyvozo.tracker.storage.TrackerDataPersistenceStrategy;
import com.quavatro.cyvozo.tracker.storage.TrackerDataStorageTrimStrategy;
import com.quavatro.cyvozo.tracker.utils.ActivityHelper;
import com.talrivan.cupid.utils.EncryptUtils;
import com.quavatro.cyvozo.tracker.utils.MMKVHelper;
import com.quavatro.cyvozo.tracker.utils.SessionManager;
import com.quavatro.cyvozo.tracker.utils.TrackerLogger;
import com.quavatro.cyvozo.tracker.utils.UrlHelper;

import okhttp3.OkHttpClient;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ScheduledThreadPoolExecutor;

public class Trackers {

    public static final String INITIALIZED_CHECK_TIP = "iktrack has not been initialized!";
    /**
     * Holds the application context once init has run, hence the suppressed static-context lint.
     */
    @SuppressLint("StaticFieldLeak")
    public static final Trackers sTrackers = new Trackers();
    public Context mContext;
    public TrackerConfig mTrackerConfig;
    /**
     * Starts true; setEnable can change it before init, and init then passes the stored value to
     * both strategies.
     */
    public boolean mEnable = true;
    public UnrealTimeSendStrategy mUnrealTimeSendStrategy;
    public RealTimeSendStrategy mRealTimeSendStrategy;
    public TrackerDataStorageTrimStrategy mStorageTrimStrategy;
    public TrackerDataPersistenceStrategy mDataPersistenceStrategy;
    public SendMonitor mSendMonitor;
    public boolean hasShutdown = false;
    /**
     * Event ids listed as keys here are dropped before sending; the values are not read in this
     * class.
     */
    public Map<String, String> filterMap = new HashMap<>();
    private ScheduledThreadPoolExecutor mExecutor;

    public static Trackers getInstance() {
        return sTrackers;
    }

    private void checkInitArguments(Context context, TrackerConfig config) {
        // Both arguments are required; a null one throws instead of leaving the library partly set
        // up.
        if (context == null || config == null) {
            throw new RuntimeException(String.format("context is null: %s , config is null: %s", context == null, config == null));
        }
    }

    /**
     * 用于获取Context
     */
    public Context getContext() {
        return mContext;
    }

    /**
     * 用于获取监控对象
     */
    public SendMonitor getSendMonitor() {
        return mSendMonitor;
    }

    /**
     * 用于获取TrackerConfig
     */
    public TrackerConfig getTrackerConfig() {
        return mTrackerConfig;
    }

    /**
     * 用于获取Tracker数据持久化策略
     */
    public TrackerDataPersistenceStrategy getTrackerDataPersistenceStrategy() {
        return mDataPersistenceStrategy;
    }

    /**
     * 用于获取Tracker数据存储裁剪策略
     */
    public TrackerDataStorageTrimStrategy getTrackerDataStorageTrimStrategy() {
        return mStorageTrimStrategy;
    }

    /**
     * 初始化，只接受第一次初始化
     */
    public synchronized void init(Context context, TrackerConfig config) {
        // After shutdown, init is ignored before the arguments are checked, so a null argument
        // does not throw then.
        if (hasShutdown) {
            return;
        }
        checkInitArguments(context, config);
        // Only the first successful call counts; later contexts and configs are ignored.
        if (isInitialized()) {
            TrackerLogger.w("基础埋点库无需重复初始化");
            return;
        }
        // The application context is stored when available, so the static reference does not hold
        // on to a shorter-lived context.
        Context applicationContext = context.getApplicationContext();
        if (applicationContext != null) {
            context = applicationContext;
        }
        mContext = context;
        mTrackerConfig = config;
        /* 初始化MMKV */
        MMKVHelper.initMMKVIfNeed(context);
        /* 初始化活动Activity管理类 */
        ActivityHelper.getInstance().initIfNeed(context);

        /* 初始化使用的okhttp */
        OkHttpClient okHttpClient = config.getOkHttpClient();
        // Without a client from the config, the network manager is left as it is.
        if (okHttpClient != null) {
            IKNetworkManager.getInstance().init(okHttpClient);
        }

        // Runs after mContext and mTrackerConfig are set, because the atom manager reads the
        // config here through getTrackerConfig.
        TrackerAtomManager.getInstance().init(context);


        /* 初始化SessionManager */
        SessionManager.setSessionGenerator(context, new SessionManager.SessionGenerator() {

            @Override
            public String newSession() {
                // A session is 32 characters. The first 16 are characters 8 to 23 of the hex form
                // of the hashed cv, which stay fixed for one cv. The last 16 are the same slice of
                // a hashed random UUID. A null cv is hashed as an empty string.
                String cv = config.getCv();
                String cvHex = EncryptUtils.bytesToHexString(AtomMd5Utils.encode((cv == null ? "" : cv).getBytes()).getBytes());
                String uuidHex = EncryptUtils.bytesToHexString(AtomMd5Utils.encode(UUID.randomUUID().toString().getBytes()).getBytes());
                return cvHex.substring(8, 24) + uuidHex.substring(8, 24);
            }

        });

        /* 创建线程池 */
        ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(1, runnable -> {
            Thread thread = new Thread(runnable);
            thread.setName("iktracker-thread");
            thread.setUncaughtExceptionHandler((t, e) -> {
                TrackerLogger.e(String.format("Thread: %s, Throwable: %s, StackTrack: %s", t, e, Arrays.toString(e.getStackTrace())));
            });
            return thread;
        });

        // The executor has one core thread named iktracker-thread, so persistence, sending and
        // storage monitoring run their tasks one at a time. An uncaught error on that thread is
        // logged with its stack.
        mExecutor = executor;
        /* 初始化Tracker数据存储裁剪策略 */
        mStorageTrimStrategy = new TrackerDataStorageTrimStrategy();
        /* 初始化Tracker数据持久化策略 */
        mDataPersistenceStrategy = new TrackerDataPersistenceStrategy(context, executor);
        /* 初始化发送策略 */
        mUnrealTimeSendStrategy = new OptimizedUnrealSendStrategy(executor);
        // The enable flag is copied here, so a setEnable call made before init still applies.
        mUnrealTimeSendStrategy.setEnable(mEnable);
        // The real-time strategy is built from the batch strategy and the same executor.
        mRealTimeSendStrategy = new RealTimeSendStrategy(mUnrealTimeSendStrategy, executor);
        mRealTimeSendStrategy.setEnable(mEnable);
        /* 初始化发送监控 */
        mSendMonitor = new SendMonitor(new SendStrategy[]{mUnrealTimeSendStrategy, mRealTimeSendStrategy});
        mSendMonitor.startMonitor();
        /* Tracker数据存储占用监控 */
        new StorageMonitor(executor).startMonitor();

        TrackerLogger.i("基础埋点库已初始化");
    }

    /**
     * 当前是否在后台
     */
    public boolean isBackground() {
        return ActivityHelper.getInstance().isBackground();
    }

    /**
     * 基础库是否已开启
     */
    public synchronized boolean isEnable() {
        return mEnable;
    }

    /**
     * 设置是否开启基础库
     */
    public synchronized void setEnable(boolean enable) {
        // After shutdown the flag stays at false. Before init only mEnable changes, and init
        // copies it into the strategies.
        if (hasShutdown) {
            return;
        }
        TrackerLogger.i(String.format("iktrack %s to send track!", enable ? "enable" : "disable"));
        if (isInitialized()) {
            if (mUnrealTimeSendStrategy != null) {
                mUnrealTimeSendStrategy.setEnable(enable);
            }
            if (mRealTimeSendStrategy != null) {
                mRealTimeSendStrategy.setEnable(enable);
            }
        }
        mEnable = enable;
    }

    /**
     * 基础库是否已初始化
     */
    public synchronized boolean isInitialized() {
        // True once init has stored a context and a config; shutdown does not clear them.
        return mContext != null && mTrackerConfig != null;
    }

    @Deprecated
    @SafeVarargs
    public final String makeUrl(String baseUrl, Map<String, String>... dataList) {
        return UrlHelper.makeUrl(baseUrl, dataList);
    }

    /**
     * 停用iktracker库，方便释放资源
     */
    public void shutdown() {
        // setEnable must run before hasShutdown is set, because it returns early once shutdown is
        // flagged; this disables both strategies first.
        setEnable(false);
        hasShutdown = true;
        if (mSendMonitor != null) {
            mSendMonitor.stopMonitor();
        }
        ScheduledThreadPoolExecutor executor;
        // The executor is read under the same lock init holds while setting it; shutdown then
        // stops it from accepting new tasks.
        synchronized (this) {
            executor = mExecutor;
        }
        if (executor != null) {
            executor.shutdown();
        }
    }

    /**
     * 发送数据主方式，用于直接发送Object对象的字段，该对象须标注@Track
     *
     * @see Track
     */
    public void sendTrackData(Object obj) {
        if (hasShutdown) {
            return;
        }
        if (!isInitialized()) {
            TrackerLogger.e(INITIALIZED_CHECK_TIP);
            return;
        }
        Class<?> objClass = obj.getClass();
        // A class without @Track throws rather than being skipped. The event id, type, real-time
        // flag, priority and path flag all come from the annotation, and biz comes from the
        // config.
        if (!objClass.isAnnotationPresent(Track.class)) {
            throw new IllegalArgumentException("对象没有标注@Track, 不能作为埋点发送");
        }
        Track annotation = objClass.getAnnotation(Track.class);
        if (annotation == null) {
            return;
        }
        sendTrackData(obj, mTrackerConfig.getBiz(), annotation.md_eid(),
                annotation.md_etype().getName(), annotation.isRealTime(), annotation.md_priority(), annotation.needMdPath());
    }

    /**
     * 用于直接发送Object对象的字段
     */
    public void sendTrackData(Object obj, String eid, String etype) {
        // Defaults to real-time sending.
        sendTrackData(obj, eid, etype, true);
    }

    /**
     * 用于直接发送Object对象的字段
     *
     * @param isRealTime true: 实时发送, false: 批量发送
     */
    public void sendTrackData(Object obj, String eid, String etype, boolean isRealTime) {
        if (hasShutdown) {
            return;
        }
        if (!isInitialized()) {
            TrackerLogger.e(INITIALIZED_CHECK_TIP);
            return;
        }
        // Uses Normal priority and needMdPath true by default, with biz taken from the config.
        sendTrackData(obj, mTrackerConfig.getBiz(), eid, etype, isRealTime, TrackerPriority.Normal, true);
    }

    /**
     * 用于直接发送Object对象的字段
     *
     * @param isRealTime true: 实时发送, false: 批量发送
     * @param priority   优先级
     */
    public void sendTrackData(Object obj, String eid, String etype, boolean isRealTime, TrackerPriority priority, boolean needMdPath) {
        if (hasShutdown) {
            return;
        }
        if (!isInitialized()) {
            TrackerLogger.e(INITIALIZED_CHECK_TIP);
            return;
        }
        sendTrackData(obj, mTrackerConfig.getBiz(), eid, etype, isRealTime, priority, needMdPath);
    }

    /**
     * 用于直接发送Object对象的字段
     *
     * @param isRealTime true: 实时发送, false: 批量发送
     */
    public void sendTrackData(Object obj, String biz, String eid, String etype, boolean isRealTime) {
        // Uses the same defaults; the shutdown and init checks happen in the overload it calls.
        sendTrackData(obj, biz, eid, etype, isRealTime, TrackerPriority.Normal, true);
    }

    /**
     * 用于直接发送Object对象的字段
     *
     * @param isRealTime true: 实时发送, false: 批量发送
     */
    public void sendTrackData(Object obj, String biz, String eid, String etype, boolean isRealTime, TrackerPriority priority, boolean needMdPath) {
        if (hasShutdown) {
            return;
        }
        if (!isInitialized()) {
            TrackerLogger.e(INITIALIZED_CHECK_TIP);
            return;
        }
        // Example: biz "live" and eid "click" give "live_click"; a null or empty biz leaves
        // "click".
        String md_eid = TextUtils.isEmpty(biz) ? eid : (biz + "_" + eid);
        TrackerData trackerData = TrackerDataFactory.createTrackData(obj, md_eid, etype, needMdPath);
        // A null from the factory ends the send without logging.
        if (trackerData == null) {
            /* 创建TrackData失败 */
            return;
        }

        // filterMap is matched against the final, prefixed id.
        if(filterMap.containsKey(trackerData.md_eid)) {
            return;
        }
        sendTrackData(new TrackerData[]{trackerData}, isRealTime, priority);
    }

    /**
     * 从发送策略发送
     */
    private void sendTrackData(TrackerData[] trackerData, boolean isRealTime, TrackerPriority priority) {
        if (hasShutdown) {
            return;
        }
        if (!isInitialized()) {
            TrackerLogger.e(INITIALIZED_CHECK_TIP);
            return;
        }
        // The priority goes to whichever strategy is chosen, and no callback is passed.
        if (isRealTime) {
            mRealTimeSendStrategy.send(trackerData, priority, null);
            return;
        }
        mUnrealTimeSendStrategy.send(trackerData, priority, null);
    }
}
