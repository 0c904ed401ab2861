/*
 * Turns a detected ANR into a crash record. It strips tags from the error's stack trace and writes
 * device, SDK and app fields plus the stacks to FwLog. It sends the same fields to CrashReporter
 * only when CrashRegistry holds at least three reporters. In debuggable builds it also logs the
 * stacks as a warning.
 */
package case_.do_.do_.anr;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import app.crash.CrashReporter;
import app.crash.CrashSdk;
import case_.do_.do_.device.AbiDetector;
import case_.do_.do_.device.ErrorReporter;
import case_.do_.do_.device.StackLineFilter;
import crash.report.dispatch.CrashRegistry;

import cn.rongcloud.wrapper.watchdog.ApplicationNotResponding;

import io.rong.common.fwlog.FwLog;

public final class AnrReporter implements AnrWatchdog.AnrListener {
    /**
     * Called by AnrWatchdog with the ANR error. Classification, ABI and timestamp are computed
     * separately for each sink, so the two records may carry different millisecond times.
     */
    @Override
    public void onAnrDetected(ApplicationNotResponding error) {
        //clean stacks
        String stacks = ApplicationNotResponding.replaceTag(Log.getStackTraceString(error));
        // The format call inserts literal field names, not values, giving the header
        // APILevel|abi|brand|model|imVersion|rtcVersion|crashTimestamp|isDebug|appName|stacks.
        // These name the ten arguments passed after it, in order.
        String fixedReport = String.format("APILevel|abi|brand|model|%s|%s|%s|%s|%s|%s", "imVersion", "rtcVersion", "crashTimestamp", "isDebug", "appName", "stacks");
        // An empty trace after tag removal produces no record and no debug warning.
        if (TextUtils.isEmpty(stacks)) {
            return;
        }
        FwLog.write(
                0,
                StackLineFilter.classify(stacks),
                "L-crash_anr-S",
                fixedReport,
                Build.VERSION.SDK_INT,
                AbiDetector.getAbi(),
                Build.BRAND,
                Build.MODEL,
                CrashSdk.getInstance().getAppVersion(),
                CrashSdk.getInstance().getRtcVersion(),
                System.currentTimeMillis(),
                CrashSdk.getInstance().isDebuggable(),
                CrashSdk.getInstance().getAppPackageName(),
                stacks
        );

        if (CrashRegistry.reporters.size() >= 3) {
            CrashReporter.logCrashInfo(
                    StackLineFilter.classify(stacks),
                    "L-crash_anr-S",
                    fixedReport,
                    Build.VERSION.SDK_INT,
                    AbiDetector.getAbi(),
                    Build.BRAND,
                    Build.MODEL,
                    CrashSdk.getInstance().getAppVersion(),
                    CrashSdk.getInstance().getRtcVersion(),
                    System.currentTimeMillis(),
                    CrashSdk.getInstance().isDebuggable(),
                    CrashSdk.getInstance().getAppPackageName(),
                    stacks
            );
        }
        if (CrashSdk.getInstance().isDebuggable()) {
            ErrorReporter.logWarning("ANRWatchDog report ANR " + stacks);
        }
    }
}
