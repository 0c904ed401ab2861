/*
 * Handles Java crash tombstones by copying the "java stacktrace" section into the record and
 * matching that stack against the two package prefixes before the base class logs it.
 */
package crash.report.data;

import android.text.TextUtils;

import xcrash.TombstoneManager;

import case_.do_.do_.device.CrashEventText;

import crash.report.dispatch.CrashDataReporter;

import java.io.File;
import java.util.Map;

public class JavaCrashReporter extends CrashDataReporter<JavaCrashData> {

    @Override
    public boolean isRongcloudCrash() {
        return TextUtils.isEmpty(record.data.javaStackTrace) ||
                record.data.javaStackTrace.contains("cn.rongcloud") || record.data.javaStackTrace.contains("io.rong");
    }

    @Override
    public File[] getCrashFiles() {
        return TombstoneManager.getJavaTombstones();
    }

    @Override
    public String getCrashStack() {
        return CrashEventText.buildCrashText(record);
    }

    @Override
    public JavaCrashData buildRecord(Map<String, String> traceInfo) {
        final JavaCrashData data = new JavaCrashData();
        // The section text is stored as is; a tombstone without that key leaves the field null.
        data.javaStackTrace = traceInfo.get("java stacktrace");
        return data;
    }

    @Override
    public String getLogTag() {
        return "L-crash_java-S";
    }
}
