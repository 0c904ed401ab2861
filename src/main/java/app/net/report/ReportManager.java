/*
 * Collects network-request telemetry records, keeps them in a local ReportStore and uploads them
 * in batches to a log endpoint. report() runs on a lazily created executor, builds a ReportEntry
 * from its arguments and device state, and passes it to doReport. doReport attaches a hashed
 * device id and signature, then either posts the entry at once or stores it and starts a batch
 * upload. A batch upload runs startUpload, then uploadBatch, then postToServer; each successful
 * response deletes the sent rows and starts the next batch while retryCount stays above zero.
 * pendingReports, pendingInfos, retryCount and isBusy live on the singleton and are written from
 * executor tasks and HTTP callbacks, and init must run before report so context is set.
 */
package app.net.report;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;

import sdk.app.net.SdkConfig;
import app.database.ReportStore;
import app.net.http.PostHandler;
import app.net.http.RequestParams;
import app.net.http.TextResponseHandler;
import app.net.util.CryptoUtils;
import app.net.util.DeviceUtils;
import sdk.app.net.util.LifecycleRegistry;
import app.net.util.Logger2;
import app.net.util.PrefsHelper;
import app.net.util.StringUtils2;
import app.net.util.UuidGenerator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportManager {
    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly constructed
     * instance.
     */
    public static volatile ReportManager instance;

    public Context context;
    public String appId;
    public ReportStore reportStore;
    public List<ReportEntry> pendingReports;
    public List<DeviceInfo2> pendingInfos;
    /**
     * Batch size read from pref "ri" (default 100); the divisor when retryCount is computed.
     */
    public long pendingCount;
    /**
     * Number of batches still to upload; for example 250 stored rows with a batch size of 100
     * gives ceil(2.5) = 3, and each successful batch post lowers it by one.
     */
    public int retryCount;
    /**
     * Set when a failed post is re-sent once; cleared by the flush paths after scheduleReport
     * returns.
     */
    public boolean isBusy = false;
    /**
     * Refreshed from pref "rb" on every post and used by updateCache to size its trimming.
     */
    public int timeoutMs = 10000;

    public ExecutorService executor;

    /**
     * Makes sure the delayed first-phase flush is scheduled at most once for this instance.
     */
    public AtomicBoolean startedFlag = new AtomicBoolean(false);

    public static ReportManager getInstance() {
        if (instance == null) {
            synchronized (ReportManager.class) {
                if (instance == null) {
                    instance = new ReportManager();
                }
            }
        }
        return instance;
    }

    public ReportManager() {
        retryCount = 1;
    }

    /**
     * The context is later cast to Application in registerLifecycle, so an application context is
     * expected.
     */
    public void init(Context context, String appId) {
        this.context = context;
        this.appId = appId;
    }

    public void report(final int code, final int status, final String content, final String scene, final String requestId,
                              final int phase, final int mode, final int errorCode, final long start, final long end, final long total, final boolean forceFlush, final int cacheFlag) {
        // Locked so that concurrent callers cannot each create an executor; the lifecycle callback
        // uses the same lock and the same field.
        synchronized (this) {
            if (executor == null || executor.isShutdown()) {
                // With one core thread and an unbounded deque the pool never grows past that
                // thread, so report tasks and flushes run one at a time in submission order.
                executor = new ThreadPoolExecutor(1, Integer.MAX_VALUE, 120L, TimeUnit.SECONDS, new LinkedBlockingDeque<Runnable>());
            }
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // A value of -1 disables reporting entirely; otherwise it is the flush
                    // interval in seconds, and doReport multiplies it by 1000.
                    long interval = PrefsHelper.getLong(context, "rj", 600L);
                    Logger2.logDebug("NetworkReportLogger", "full params", interval, phase, mode, code, SdkConfig.fullReport, scene, errorCode);
                    if (interval == -1 || !SdkConfig.fullReport) {
                        return;
                    }

                    ReportEntry payload = new ReportEntry();
                    //请求标识
                    payload.requestId = requestId;
                    payload.tag = "Flutter";
                    payload.osVersion = Build.VERSION.RELEASE;
                    payload.deviceType = DeviceIdProvider.getInstance().getMacAddress();
                    payload.sdkVersion = "2.4.4.8";
                    // Phase 1 always sends an empty uuid; later phases reuse the stored one, which
                    // doReport clears after terminal phases.
                    if (1 == phase) {
                        payload.uuid = "";
                    } else {
                        payload.uuid = PrefsHelper.getString(context, "uuid", "");
                    }
                    payload.generatedUuid = DeviceIdProvider.getInstance().getUuid();
                    payload.networkType = String.valueOf(DeviceUtils.getNetworkState(context));
                    // "0" means connected and "-1" means not; the same encoding is used for mobile
                    // data below.
                    if (DeviceUtils.isWifiConnected(context)) {
                        payload.wifiStatus = "0";
                    } else {
                        payload.wifiStatus = "-1";
                    }
                    if (DeviceUtils.isDataEnabled(context)) {
                        payload.dataStatus = "0";
                    } else {
                        payload.dataStatus = "-1";
                    }
                    payload.phase = String.valueOf(phase);
                    payload.mode = mode;
                    payload.startTime = start;
                    payload.endTime = end;
                    payload.duration = total;
                    payload.errorCode = errorCode;
                    payload.code = String.valueOf(code);
                    payload.content = StringUtils2.normalize(content);
                    payload.status = status;
                    payload.scene = scene;
                    payload.cacheFlag = cacheFlag;
                    // 非 check_error / cache / 1011 时，content 与 scene 互换存放
                    if (!"check_error".equals(scene) && !"cache".equals(scene) && code != 1011) {
                        // Only the content side is normalized, so after the swap scene holds the
                        // normalized content and content holds the raw scene.
                        payload.scene = StringUtils2.normalize(content);
                        payload.content = scene;
                    }

                    // Cache and check_error records, and successful mode-1 records outside phase
                    // 4, are always stored with forceFlush true; any other record uses the
                    // caller's flag.
                    if ("cache".equals(scene) || "check_error".equals(scene) || (1 == mode && errorCode == 0 && phase != 4)) {
                        enqueueReport(getInstance(), payload, true);
                    } else {
                        enqueueReport(getInstance(), payload, forceFlush);
                    }

                    if (1 == phase) {
                        // 仅首次触发：延迟后执行一次批量上报
                        if (!startedFlag.getAndSet(true) && interval != 0) {
                            // Delay in seconds read from string pref "rh"; a non-numeric value
                            // throws here and is caught by the outer handler, so no flush gets
                            // scheduled.
                            long delay = Long.parseLong(PrefsHelper.getString(context, "rh", "120"));
                            if (delay > 0) {
                                // A dedicated thread is started only to time the delay and is quit
                                // as soon as the delayed task fires.
                                final HandlerThread handlerThread = new HandlerThread("HandlerThread");
                                handlerThread.start();
                                Handler handler = new Handler(handlerThread.getLooper());
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        handlerThread.quit();
                                        // The store work is handed back to the executor so it runs
                                        // on the same serial thread as the other report tasks.
                                        executor.execute(new Runnable() {
                                            @Override
                                            public void run() {
                                        try {
                                            pendingCount = PrefsHelper.getLong(context, "ri", 100L);

                                            if (reportStore != null && reportStore.count() > 0) {
                                                // Float division before ceil so that a partial batch
                                                // counts; for example 101 rows with a batch size of
                                                // 100 gives 2.
                                                retryCount = (int) Math.ceil((float) reportStore.count() / (float) pendingCount);
                                                scheduleReport(ReportManager.this);
                                                isBusy = false;
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                            }
                                        });
                                    }
                                }, delay * 1000);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Static forwarder used from the anonymous task, where this refers to the Runnable.
     */
    public static void enqueueReport(ReportManager manager, ReportEntry payload, boolean forceFlush) {
        manager.doReport(payload, forceFlush);
    }

    /**
     * Runs on the executor thread; nothing happens unless full reporting is enabled.
     */
    public final void doReport(ReportEntry payload, boolean forceFlush) {
        if (SdkConfig.fullReport) {
            try {
                // The store is created on first use, so the flush paths that check for null skip
                // work until a report has been stored.
                if (reportStore == null) {
                    reportStore = new ReportStore(context);
                }
                // Terminal outcomes clear the stored uuid: phase 4 with mode 4, phase 4 without
                // error, and phase 3 without error unless code is 1031.
                if (("4".equals(payload.phase) && 4 == payload.mode) || ("4".equals(payload.phase) && payload.errorCode == 0) || ("3".equals(payload.phase) && payload.errorCode == 0 && !"1031".equals(payload.code))) {
                    PrefsHelper.putString(context, "uuid", "");
                }
                DeviceInfo2 info = new DeviceInfo2();
                info.imei = DeviceIdProvider.getInstance().getImei(context);
                info.androidId = DeviceIdProvider.getInstance().getAndroidId(context);
                info.oaid = DeviceIdProvider.getInstance().getOaid(context);
                info.gaid = DeviceIdProvider.getInstance().getGaid(context);
                info.infoVersion = "2";
                info.model = Build.MODEL;
                info.brand = Build.BRAND;
                info.extra = PrefsHelper.getString(context, PrefsHelper.KEY_DEVICE_EXTRA, null);
                // Java string concatenation turns any null identifier or extra into the text
                // "null" before hashing, so the id stays stable as long as the same fields are
                // missing.
                String deviceId = CryptoUtils.hash(info.imei + info.androidId + info.oaid + info.gaid + info.extra);
                info.deviceId = deviceId;
                payload.deviceId = deviceId;
                PrefsHelper.putString(context, "DID", deviceId);
                // The signature covers only these fields, in this order, so any field changed
                // after this line is not reflected in it.
                payload.sign = CryptoUtils.hash(payload.deviceId + payload.requestId + payload.tag + payload.osVersion + payload.sdkVersion + payload.phase + payload.mode + payload.code + payload.content + payload.status + payload.scene);
                // A value of 1 marks the start time as unset; on the first call the current time
                // is stored and used as the window start.
                long start = PrefsHelper.getLong(context, "reportTimestart", 1L);
                if (start == 1) {
                    long now = System.currentTimeMillis();
                    PrefsHelper.putLong(context, "reportTimestart", now);
                    start = now;
                }
                long interval = PrefsHelper.getLong(context, "rj", 600L);
                // Rechecked here because the setting may have changed since report() read it; the
                // ids are computed but nothing is stored or sent.
                if (interval == -1) {
                    return;
                }
                // An interval of 0 posts this single entry at once and never touches the store.
                if (interval == 0) {
                    cacheAndUpload(info, payload);
                } else {
                    reportStore.saveInfo(info);
                    reportStore.savePayload(payload, forceFlush);
                    // A flush happens on terminal phase-4 outcomes, on mode 11, or once the window
                    // has passed; for example start 1,000,000 ms and interval 600 flush after
                    // 1,600,000 ms.
                    if (("4".equals(payload.phase) && 4 == payload.mode) || ("4".equals(payload.phase) && payload.errorCode == 0) || 11 == payload.mode || System.currentTimeMillis() > start + interval * 1000) {
                        pendingCount = PrefsHelper.getLong(context, "ri", 100L);

                        // A successful batch upload deletes the sent rows, so on an empty store no
                        // upload is started.
                        if (reportStore.count() > 0) {
                            retryCount = (int) Math.ceil((float) reportStore.count() / (float) pendingCount);
                            scheduleReport(ReportManager.this);
                            isBusy = false;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * When LifecycleRegistry calls onActivity, any stored rows are flushed in batches on the
     * shared executor.
     */
    public LifecycleRegistry.LifecycleCallback lifecycleCallback = new LifecycleRegistry.LifecycleCallback() {
        @Override

        public void onActivity(Activity activity) {
            try {
                synchronized (ReportManager.this) {
                    if (executor == null || executor.isShutdown()) {
                        executor = new ThreadPoolExecutor(1, Integer.MAX_VALUE, 120L, TimeUnit.SECONDS, new LinkedBlockingDeque<Runnable>());
                    }
                }
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Batch size is reread here so a server-side change to "ri" applies to
                        // this flush.
                        pendingCount = PrefsHelper.getLong(context, "ri", 100L);

                        if (reportStore != null && reportStore.count() > 0) {
                            retryCount = (int) Math.ceil((float) reportStore.count() / (float) pendingCount);
                            scheduleReport(ReportManager.this);
                            isBusy = false;
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Registers only when both SDK flags are on, the interval is neither -1 nor 0, and pref "rm"
     * is "1"; if the context is not an Application the cast throws and the exception is caught.
     */
    public void registerLifecycle() {
        try {
            if (SdkConfig.fullReport && SdkConfig.autoReport) {
                long interval = PrefsHelper.getLong(context, "rj", 600L);
                String isOnScreenModel = PrefsHelper.getString(context, "rm", "1");
                if (interval == -1 || interval == 0 || !"1".equals(isOnScreenModel)) {
                    return;
                }

                LifecycleRegistry.getInstance().register((Application) context, lifecycleCallback);
                LifecycleRegistry.getInstance().addListener((Application) context, lifecycleCallback);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called when a batch post fails: if the store reports it should flush for timeoutMs, it loads
     * a count of rows equal to a tenth of timeoutMs (10000 gives 1000) and deletes the ids
     * pendingIds then returns.
     */
    public final void updateCache() {
        try {
            if (reportStore.shouldFlush(timeoutMs)) {
                int interval = (int) (timeoutMs * 0.1);
                reportStore.loadPayloads(String.valueOf(interval));
                String[] ids = reportStore.pendingIds();
                reportStore.delete(ids);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resetting the start time restarts the flush window that doReport checks.
     */
    public final void startUpload() {
        try {
            PrefsHelper.putLong(context, "reportTimestart", System.currentTimeMillis());
            pendingReports = new ArrayList<>();

            long interval = PrefsHelper.getLong(context, "ri", 100L);

            // Loads up to "ri" stored payloads; the limit is passed as a string.
            pendingReports.addAll(reportStore.loadPayloads(String.valueOf(interval)));

            pendingInfos = new ArrayList<>();

            pendingInfos.addAll(reportStore.loadInfos());

            // Passes true so that a successful post deletes the sent rows and starts the next
            // batch.
            uploadBatch(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Static forwarder used from callbacks and anonymous tasks.
     */
    public static void scheduleReport(ReportManager manager) {
        manager.startUpload();
    }

    /**
     * Sends a single entry without storing it; passing false means success deletes nothing and
     * failure is not trimmed.
     */
    public final void cacheAndUpload(DeviceInfo2 info, ReportEntry payload) {
        try {
            pendingReports = new ArrayList<>();
            pendingReports.add(payload);
            pendingInfos = new ArrayList<>();
            pendingInfos.add(info);
            uploadBatch(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps the payload and info arrays with two fixed arrays of short key names into one object
     * under keys a1 to a4.
     */
    public final void uploadBatch(boolean isRetry) throws JSONException {
        if (pendingReports.size() > 0 && pendingInfos.size() > 0) {
            JSONArray payloadArray = CryptoUtils.buildPayloadArray(pendingReports);
            JSONArray infoArray = CryptoUtils.buildInfoArray(pendingInfos);

            JSONArray arr2 = new JSONArray("[\"i4\", \"bk\", \"bm\", \"b2\", \"bc\", \"bh\", \"ba\", \"b7\", \"bi\", \"b8\",\"bg\", \"bj\", \"bb\", \"bl\", \"b5\", \"b1\", \"b4\", \"be\", \"b3\", \"b6\", \"bd\", \"b9\", \"bf\"]");
            JSONArray arr1 = new JSONArray("[\"i4\", \"i3\", \"i5\", \"i6\", \"i2\", \"i8\", \"i1\", \"i7\", \"i9\"]");

            JSONObject outer = new JSONObject();
            outer.put("a4", payloadArray);
            outer.put("a2", arr2);
            outer.put("a3", infoArray);
            outer.put("a1", arr1);

            Logger2.logVerbose("NetworkReportLogger", "full upload", isRetry,
                    payloadArray.length(), pendingReports.size(),
                    infoArray.length(), pendingInfos.size());
            // Checked again because the builders may return empty arrays even when the lists are
            // not empty.
            if (payloadArray.length() != 0 && infoArray.length() != 0) {
                postToServer(outer, isRetry, "");
            }
        }
    }

    public final void postToServer(final JSONObject outer, final boolean isRetry, String uuid) {
        // Reread on every post, so later updateCache calls use the latest server setting.
        timeoutMs = PrefsHelper.getInt(context, "rb", 10000);
        // Pref "rp" overrides the appId given to init; if both are empty nothing is posted and no
        // callback runs.
        String appId = PrefsHelper.getString(context, "rp", "");
        if (!StringUtils2.isNotEmpty(appId)) {
            appId = this.appId;
        }
        // Key from pref "ry", falling back to a built-in default; it is passed to PostHandler with
        // the TRUE flag.
        String publicKey = PrefsHelper.getString(context, "ry", "0MFwwDQYJKoZIhvcNAQEBBQADSwAwSAJBAJaqWkyQhbQ6EbYBFaxhfblDc3wmzSV27D/CncV6b1dG9DW/9rPqKLP9TvpcxA8OTgQR/WZ1YKwtcHJurR83spkCAwEAAQ==");
        // A resend passes its earlier uid, so one envelope keeps the same id across both attempts.
        if (StringUtils2.isEmpty(uuid)) {
            uuid = UuidGenerator.generateUuid();
        }
        final String uid = uuid;
        String fullUrl = "https://log.example//log/fdr/v3";
        String appKey = AppInfoProvider.getAppId(context);
        String appSign = AppInfoProvider.getAppSign(context);
        if (StringUtils2.isNotEmpty(appId)) {
            Map<String, Object> params = RequestParams.getInstance().buildReportParams(appId, uid, outer, appKey, appSign);
            PostHandler post = new PostHandler(fullUrl, context);
            Logger2.logVerbose("NetworkReportLogger", "map", params);
            post.post(params, new TextResponseHandler() {
                @Override
                public void onText(String content) {
                    try {
                        Logger2.logVerbose("NetworkReportLogger", "onSuccess", content);
                        if (StringUtils2.isNotEmpty(content)) {
                            JSONObject obj = new JSONObject(content);
                            // An r1 of 0 means success; for a batch the sent rows are deleted and,
                            // for example, retryCount 3 becomes 2, so startUpload runs again for
                            // the next batch.
                            if (obj.optInt("r1") == 0) {
                                if (isRetry) {
                                    String[] ids = reportStore.pendingIds();
                                    reportStore.delete(ids);
                                    retryCount--;
                                    if (getRetryCount(ReportManager.this) > 0) {
                                        scheduleReport(ReportManager.this);
                                    }
                                }
                                // Runs for both batch and single uploads whenever r1 is 0.
                                handleConfig(obj);
                            } else {
                                // A rejected batch trims the store through updateCache, while a
                                // rejected single entry is dropped.
                                if (isRetry) {
                                    updateCache();
                                } else {
                                    return;
                                }
                            }
                        } else {
                            if (isRetry) {
                                updateCache();
                            } else {
                                return;
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (isRetry) {
                            updateCache();
                        }
                    }
                }

                @Override
                public void onError(String failure, String response) {
                    try {
                        Logger2.logVerbose("NetworkReportLogger", "onFailure", failure, response);
                        // The first failure re-posts the same envelope with the same uid; while
                        // isBusy stays true, a further failure trims the store for a batch or
                        // drops a single entry.
                        if (!isBusy) {
                            isBusy = true;
                            postReport(ReportManager.this, outer, isRetry, uid);
                        } else {
                            if (isRetry) {
                                updateCache();
                            } else {
                                return;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, Boolean.TRUE, publicKey);
        }
    }

    public static void postReport(ReportManager manager, JSONObject outer, boolean isRetry, String uuid) {
        manager.postToServer(outer, isRetry, uuid);
    }

    /**
     * Reads r3.r4[0].r8 and stores it with r5; when r5 is true the key is put at the front of
     * SdkConfig.pendingLogs even if already present, and otherwise it is appended only if absent.
     */
    public final void handleConfig(JSONObject obj) {
        try {
            JSONObject data = obj.optJSONObject("r3");
            if (data != null) {
                JSONArray normalConfig = data.optJSONArray("r4");
                if (normalConfig != null && normalConfig.length() > 0) {
                    JSONObject normal = normalConfig.getJSONObject(0);
                    String operatorKey = normal.optString("r8");
                    if (StringUtils2.isNotEmpty(operatorKey)) {
                        boolean priority = data.optBoolean("r5");
                        PrefsHelper.putString(context, "r8", operatorKey);
                        PrefsHelper.putBoolean(context, "r5", priority);
                        if (priority) {
                            SdkConfig.pendingLogs.add(0, operatorKey);
                        } else {
                            if (!SdkConfig.pendingLogs.contains(operatorKey)) {
                                SdkConfig.pendingLogs.add(operatorKey);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Static accessor read by the success callback to decide whether another batch remains.
     */
    public static int getRetryCount(ReportManager manager) {
        return manager.retryCount;
    }
}
