/*
 * Handles native crash tombstones: buildRecord copies four tombstone sections into the record, the
 * match test prefers the Java stack over the native backtrace, and the signal code tries a library
 * classification of the backtrace first.
 */
package crash.report.data;

import android.text.TextUtils;

import xcrash.TombstoneManager;

import case_.do_.do_.device.CrashEventText;
import case_.do_.do_.device.StackLineFilter;

import crash.report.dispatch.CrashDataReporter;

import java.io.File;
import java.util.Map;

public class NativeCrashReporter extends CrashDataReporter<NativeCrashData> {

    @Override
    public int getSignalCode() {
        final String backTrace = record.data.backTrace;
        if (TextUtils.isEmpty(backTrace)) return super.getSignalCode();
        final int libCode = StackLineFilter.classifyLib(backTrace);
        if (libCode != 0) return libCode;
        return super.getSignalCode();
    }

    @Override
    public boolean isRongcloudCrash() {
        // Only the first non-empty trace is checked: with a Java stack present, a prefix that
        // appears only in the backtrace gives false, and with both empty the crash counts as a
        // match.
        if (!TextUtils.isEmpty(record.data.javaStackTrace)) {
            return record.data.javaStackTrace.contains("cn.rongcloud") || record.data.javaStackTrace.contains("io.rong");
        } else if (!TextUtils.isEmpty(record.data.backTrace)) {
            return record.data.backTrace.contains("cn.rongcloud") || record.data.backTrace.contains("io.rong");
        }
        return true;
    }

    @Override
    public File[] getCrashFiles() {
        return TombstoneManager.getNativeTombstones();
    }

    @Override
    public String getCrashStack() {
        return CrashEventText.buildCrashText(record);
    }

    @Override
    public NativeCrashData buildRecord(final Map<String, String> traceInfo) {
        final NativeCrashData data = new NativeCrashData();
        data.javaStackTrace = traceInfo.get("java stacktrace");
        data.abortMessage = traceInfo.get("Abort message");
        data.code = traceInfo.get("code");
        data.backTrace = traceInfo.get("backtrace");
        return data;
    }

    @Override
    public String getLogTag() {
        return "L-crash_native-S";
    }
}
