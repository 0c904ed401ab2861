/*
 * Configures xCrash to capture Java, native and ANR failures through one shared instance. init
 * checks the global switch in CrashConfig, records version strings and the debuggable flag, and
 * keeps the context. It then runs installHandlers on the main thread, either directly or by
 * posting to mainHandler. installHandlers builds XCrash.InitParameters from the CrashConfig flags,
 * starts an AnrWatchdog when ANR capture is off, and calls XCrash.init. The version getters fall
 * back to a reflective BuildConfig lookup and cache a non-empty result, and ten seconds after each
 * completed init, CrashRegistry.reportAsync is posted.
 */
package app.crash;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import case_.do_.do_.anr.AnrReporter;
import case_.do_.do_.anr.AnrWatchdog;
import case_.do_.do_.device.ErrorReporter;
import crash.report.dispatch.CrashRegistry;
import app.crash.handler.type.AnrCrashHandler;
import app.crash.handler.type.JavaCrashHandler;
import app.crash.handler.type.NativeCrashHandler;
import app.crash.logging.ReportLogger;
import xcrash.XCrash;

import java.lang.reflect.Field;

/**
 * The SDK instance to init xCrash.
 */
public final class CrashSdk {
    /**
     * Set by init only when a non-empty version is passed, otherwise filled lazily by
     * getAppVersion; whatever it holds, null included, becomes the part before the colon in the
     * version string handed to xCrash.
     */
    public String appVersion;
    /**
     * Written only by installHandlers, after XCrash.init has returned.
     */
    public boolean initialized = false;
    /**
     * Computed in init from the application's FLAG_DEBUGGABLE bit; BaseCrashHandler reads it to
     * decide whether to write a debug JSON report, and CrashRecordParser copies it into each
     * record.
     */
    public boolean debuggable = false;
    public Context appContext;
    /**
     * Same rules as appVersion; forms the part after the colon in the version string.
     */
    public String rtcVersion;
    /**
     * Created only when ANR capture is disabled in CrashConfig; stays null otherwise.
     */
    public AnrWatchdog anrWatchdog;
    // 需要忽略的线程名
    public final static String[] javaIgnoredThreads = new String[]{"^main$", "^Binder:.*", ".*Finalizer.*"};
    /**
     * Regular expressions matched against thread names, passed to xCrash as the native
     * dump-all-threads list, just as javaIgnoredThreads is for Java crashes.
     */
    public final static String[] nativeIgnoredThreads = new String[]{"^Signal Catcher$", "^Jit thread pool$", ".*(R|r)ender.*", ".*Chrome.*"};
    /**
     * Bound to the main looper when the class loads, so everything posted here runs on the main
     * thread.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The JVM initializes this holder class once, on first use, so the single instance is created
     * lazily without explicit locking.
     */
    public static final class SdkHolder {
        /**
         * The instance keeps a Context in appContext, which makes this a static reference to a
         * context.
         */
        @SuppressLint("StaticFieldLeak")
        public static final CrashSdk instance = new CrashSdk();

        public static CrashSdk getInstance() {
            return instance;
        }
    }

    public static CrashSdk getInstance() {
        return SdkHolder.getInstance();
    }

    /**
     * Assigned only by initWithLogger, so it stays null after a plain init call.
     */
    public ReportLogger reportLogger;

    /**
     * 获取 AppPackageName
     */
    public String getAppPackageName() {
        // Before init has stored a context this yields an empty string rather than failing.
        Context ctx = getAppContext();
        return ctx != null ? ctx.getPackageName() : "";
    }

    /**
     * 获取 App Crash Report Logger
     */
    public ReportLogger getReportLogger() {
        return reportLogger;
    }

    /**
     * 获取 RTC 版本
     */
    public String getRtcVersion() {
        // A cached non-empty value wins; while it is null or empty, every call retries the
        // reflective lookup.
        if (!TextUtils.isEmpty(this.rtcVersion)) {
            return rtcVersion;
        }

        // An empty result leaves the field untouched, so the method can still return null.
        String version = readBuildConfigField("cn.rongcloud.rtclib.BuildConfig", "VERSION_NAME");
        if (!TextUtils.isEmpty(version)) {
            this.rtcVersion = version;
        }

        return this.rtcVersion;
    }

    /**
     * Empty version arguments make init keep any versions already stored. The logger is assigned
     * even when init returns early, and only after handlers installed synchronously on the main
     * thread.
     */
    public void initWithLogger(Context context, ReportLogger reportLogger) {
        CrashSdk.this.init(context, "", "");
        this.reportLogger = reportLogger;
    }

    public Context getAppContext() {
        return appContext;
    }

    /**
     * 安装 SignalHandler 和 UncaughtExceptionHandler
     */
    public final void installHandlers(Context context, String versionNo) {
        // Guards against repeated installation. The flag is set only after
        // XCrash.init returns, so a failing initialize leaves it false. When
        // reached through init, this always runs on the main thread.
        if (initialized) {
            ErrorReporter.logWarning("xCrash SDK only init once!!!");
            return;
        }
        ErrorReporter.logWarning("xCrash SDK init: start");
        XCrash.InitParameters params = new XCrash.InitParameters();
        params.setAppVersion(versionNo);

        // Every enabled type rethrows after its callback runs, keeps up to 10 logs and uses its
        // own callback class; a disabled type is switched off explicitly.
        if (CrashConfig.getInstance().isJavaCrashEnabled()) {
            ErrorReporter.logWarning("RongCloudCrashConfig enableJavaCrashHandler");
            params.enableJavaCrashHandler();

            // 处理完 Java 异常后 继续抛出
            params.setJavaRethrow(true);

            // 记录日志文件的个数
            params.setJavaLogCountMax(10);

            // 需要忽略的线程名
            params.setJavaDumpAllThreadsWhiteList(javaIgnoredThreads);

            // 记录 dump 文件的个数
            params.setJavaDumpAllThreadsCountMax(10);

            // 回调
            params.setJavaCallback(new JavaCrashHandler());
        } else {
            params.disableJavaCrashHandler();
            ErrorReporter.logWarning("RongCloudCrashConfig disableJavaCrashHandler");
        }

        if (CrashConfig.getInstance().isNativeCrashEnabled()) {
            ErrorReporter.logWarning("RongCloudCrashConfig enableNativeCrashHandler");
            params.enableNativeCrashHandler();

            // 处理完 Native 异常后 继续抛出
            params.setNativeRethrow(true);

            // 记录日志文件的个数
            params.setNativeLogCountMax(10);

            // 需要忽略的线程名
            params.setNativeDumpAllThreadsWhiteList(nativeIgnoredThreads);

            // 记录 dump 文件的个数
            params.setNativeDumpAllThreadsCountMax(10);

            // 回调
            params.setNativeCallback(new NativeCrashHandler());
        } else {
            params.disableNativeCrashHandler();
            ErrorReporter.logWarning("RongCloudCrashConfig disableNativeCrashHandler");
        }

        // ANR capture by xCrash and the AnrWatchdog are alternatives: exactly one of them is set
        // up on each installation.
        if (CrashConfig.getInstance().isAnrCrashEnabled()) {
            params.enableAnrCrashHandler();

            // 处理完 Anr 异常后 继续抛出
            params.setAnrRethrow(true);

            // 记录日志文件的个数
            params.setAnrLogCountMax(10);

            // 回调
            params.setAnrCallback(new AnrCrashHandler());

            ErrorReporter.logWarning("RongCloudCrashConfig enableAnrCrashHandler");
        } else {
            params.disableAnrCrashHandler();
            ErrorReporter.logWarning("RongCloudCrashConfig disableAnrCrashHandler And Start ANRWatchDog...");
            // Watches using the given context; started at most once per instance because of the
            // initialized guard above.
            anrWatchdog = new AnrWatchdog(new AnrReporter(), context);
            anrWatchdog.start();
        }

        // 日志文件的最大个数
        params.setPlaceholderCountMax(3);

        // 每个日志文件的最大体积
        params.setPlaceholderSizeKb(512);

        // 自定义日志文件存放的目录
        params.setLogDir(context.getFilesDir() + "/rongcloud/tombstones");

        // 开关 初始化
        XCrash.init(context, params);

        initialized = true;
        ErrorReporter.logWarning("xCrash SDK init: end");
    }

    /**
     * Reads a public static String field by reflection. Any exception, including a missing class,
     * a missing field or a non-String value, yields an empty string, while a field holding null
     * returns null.
     */
    public final String readBuildConfigField(String className, String fieldName) {
        try {
            Class<?> builder = Class.forName(className);
            Field f = builder.getField(fieldName);
            return (String) f.get(null);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 获取 libcore 版本号
     */
    public String getAppVersion() {
        // Same caching and retry pattern as getRtcVersion, but reading a different BuildConfig
        // class.
        if (!TextUtils.isEmpty(this.appVersion)) {
            return appVersion;
        }

        String version = readBuildConfigField("io.rong.libcore.BuildConfig", "VERSION_NAME");
        if (!TextUtils.isEmpty(version)) {
            this.appVersion = version;
        }

        return this.appVersion;
    }

    /**
     * 获取是否打开调试模式
     */
    public boolean isDebuggable() {
        return debuggable;
    }

    /**
     * Synchronized on the instance, so concurrent calls do not interleave their field writes,
     * although posted installations run later on the main thread.
     */
    public synchronized void init(final Context context, String imVersion, String rtcVersion) {
        // Crash 全局开关
        if (!CrashConfig.getInstance().isCrashCatchEnabled()) {
            ErrorReporter.logWarning("init # RongCloudCrashConfig disAllowCrashCatch just return !");
            return;
        }

        // Empty arguments keep earlier values, so a call without versions does not erase ones set
        // before.
        if (!TextUtils.isEmpty(imVersion)) {
            this.appVersion = imVersion;
        }

        if (!TextUtils.isEmpty(rtcVersion)) {
            this.rtcVersion = rtcVersion;
        }
        // Built from the stored fields, so a missing part prints as null; for example imVersion
        // "1.2" with no RTC version known gives "1.2:null".
        String versionNo = String.format("%s:%s", this.appVersion, this.rtcVersion);

        // Returning here skips setting debuggable and appContext and skips the delayed report.
        if (context == null) {
            ErrorReporter.logWarning("context is null !");
            return;
        }

        debuggable = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;

        // keep context
        appContext = context;

        // 主线程，同步执行
        if (Looper.myLooper() == Looper.getMainLooper()) {
            installHandlers(context, versionNo);
        } else { // 子线程，异步执行
            // Here the handlers are installed after init returns; the lambda captures versionNo as
            // computed at call time.
            mainHandler.post(() -> installHandlers(context, versionNo));
        }
        // Posted on every call that reaches this point, even when installHandlers only logs a
        // repeat, so repeated init calls schedule repeated reports.
        mainHandler.postDelayed(CrashRegistry::reportAsync, 10000);
    }
}
