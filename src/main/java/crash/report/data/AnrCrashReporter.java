/*
 * Handles ANR tombstones: buildRecord keeps only the main-thread stack parsed from the trace's
 * "other threads" section, and the inherited processTombstones flow uses that stack to decide
 * whether the crash is logged.
 */
package crash.report.data;

import android.text.TextUtils;

import app.crash.parse.AnrTraceParser;
import xcrash.TombstoneManager;

import case_.do_.do_.device.CrashEventText;

import crash.report.dispatch.CrashDataReporter;

import java.io.File;
import java.util.Map;

public class AnrCrashReporter extends CrashDataReporter<AnrCrashData> {

    @Override
    public boolean isRongcloudCrash() {
        return TextUtils.isEmpty(record.data.mainTrace) || record.data.mainTrace.contains("cn.rongcloud") ||
                record.data.mainTrace.contains("io.rong");
    }

    @Override
    public File[] getCrashFiles() {
        return TombstoneManager.getAnrTombstones();
    }

    @Override
    public String getCrashStack() {
        return CrashEventText.buildCrashText(record);
    }

    @Override
    public AnrCrashData buildRecord(Map<String, String> traceInfo) {
        final AnrCrashData data = new AnrCrashData();
        data.mainTrace = AnrTraceParser.parseMainThreadStack(traceInfo.get("other threads"));
        return data;
    }

    @Override
    public String getLogTag() {
        return "L-crash_anr-S";
    }
}
