/*
 * Turns one stored crash file into a single log event. The given CrashDataReporter parses the file
 * into a CrashRecord, and CrashEventText renders that record as text. The record's fields plus
 * that text then go to the ReportLogger held by CrashSdk. A missing input, a failed parse or empty
 * text ends the call quietly with nothing logged.
 */
package app.crash;

import android.text.TextUtils;

import case_.do_.do_.device.AbiDetector;
import case_.do_.do_.device.CrashEventText;
import crash.report.dispatch.CrashDataReporter;
import crash.report.dispatch.CrashRecord;
import app.crash.logging.ReportLogger;

import java.io.File;

public class CrashReporter {
    /**
     * An empty value or the literal string "null" is replaced by AbiDetector.getAbi(). For
     * example, "null" yields the detected ABI, while "arm64-v8a" is returned unchanged.
     */
    public static String valueOrFallback(String value) {
        if (TextUtils.isEmpty(value) || "null".equals(value)) {
            return AbiDetector.getAbi();
        }
        return value;
    }

    public static <T> void reportCrashFile(File path, CrashDataReporter<T> crashReporter) {
        if (path == null) {
            return;
        }
        if (!path.exists()) {
            return;
        }
        if (crashReporter == null) {
            return;
        }
        CrashRecord<T> info = crashReporter.parseRecord(path);
        if (info == null) {
            return;
        }
        String record = CrashEventText.buildCrashText(info);
        if (TextUtils.isEmpty(record)) {
            return;
        }

        String apis = info.apiLevel;
        String abis = valueOrFallback(info.abi);
        String brands = info.brand;
        Object timestamps = info.crashTimestamp;
        String foregrounds = info.foreground;
        String models = info.model;
        String imss = info.imVersion;
        String rtcs = info.rtcVersion;
        Object isDebugs = info.debug;
        String appNames = info.appName;
        String pnames = info.processName;
        String rootStatus = info.rootStatus;
        Object startupAvailMem = info.availMem;
        Object totalMem = info.totalMem;
        // The title lists 15 pipe-separated names that line up, in order, with the 15 arguments
        // that follow, ending with the crash text as stacks. Add or move a field in both places
        // together.
        logCrashInfo(
                crashReporter.getSignalCode(),
                crashReporter.getLogTag(),
                "APILevel|abi|brand|crashTimestamp|foreground|model|imVersion|rtcVersion|isDebug|appName|processName|isRoot|availMem|totalMem|stacks",
                apis,
                abis,
                brands,
                timestamps,
                foregrounds,
                models,
                imss,
                rtcs,
                isDebugs,
                appNames,
                pnames,
                rootStatus,
                startupAvailMem,
                totalMem,
                record
        );
    }

    public static void logCrashInfo(int signalCode, String tag, String title, Object... args) {
        ReportLogger logger = CrashSdk.getInstance().getReportLogger();
        // There is no logger until initWithLogger stores one, so events before then are dropped.
        if (logger == null) {
            return;
        }
        logger.logEvent(signalCode, tag, title, args);
    }
}
