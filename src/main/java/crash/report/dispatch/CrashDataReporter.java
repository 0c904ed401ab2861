/*
 * Base flow for turning crash tombstone files into log entries. processTombstones drives
 * everything: for each file it calls parseRecord, which fills the shared record field, then the
 * subclass hooks isRongcloudCrash, getCrashStack and getSignalCode read that field, so they are
 * only meaningful after parseRecord has run. Matching records are written through FwLog, and each
 * processed file is deleted whether or not it matched.
 */
package crash.report.dispatch;

import android.text.TextUtils;

import app.crash.CrashSdk;
import app.crash.parse.CrashRecordParser;
import xcrash.TombstoneManager;

import case_.do_.do_.device.AbiDetector;
import case_.do_.do_.device.ErrorReporter;
import case_.do_.do_.device.StackLineFilter;

import com.google.gson.Gson;

import io.rong.common.fwlog.FwLog;

import java.io.File;
import java.util.Map;

public abstract class CrashDataReporter<T> {

    /**
     * Holds the record for the file currently being processed; it is overwritten for every
     * tombstone.
     */
    public CrashRecord<T> record;

    public boolean isRongcloudCrash() {
        return true;
    }

    abstract public File[] getCrashFiles();

    abstract public String getCrashStack();

    abstract public String getLogTag();

    public int getSignalCode() {
        return StackLineFilter.classify(getCrashStack());
    }

    public final String orDefault(final String value) {
        // Both an empty value and the literal string "null" are replaced, e.g. an abi of "null" is
        // logged as the ABI reported by AbiDetector.
        return TextUtils.isEmpty(value) || "null".equals(value) ? AbiDetector.getAbi() : value;
    }

    public final void processTombstones() {
        final File[] tombstoneFiles = getCrashFiles();
        if (tombstoneFiles != null && tombstoneFiles.length != 0) {
            // 遍历 tombstone 目录的所有文件
            for (final File f : tombstoneFiles) {
                if (f != null && f.exists()) {
                    // Interned path strings give one lock object per path, so concurrent passes
                    // over the same file run one after another.
                    synchronized (f.getAbsolutePath().intern()) {
                        // 生成基础报文对象，为 null 则终止处理
                        record = parseRecord(f);
                        // A null record stops the whole loop: this file is not deleted and the
                        // later files in this listing are not visited.
                        if (record == null) return;
                        if (isRongcloudCrash()) {
                            logCrash();
                            ErrorReporter.logWarning("crash event call FwLog.write after");
                            if (CrashSdk.getInstance().isDebuggable()) {
                                final String jsonReport = new Gson().toJson(record);
                                ErrorReporter.logWarning("「Debug Mode」「Match cn.rongcloud Report」 Crash Data >>> " + String.format("data size = %s,%s, %s", jsonReport.getBytes().length, record.summary, jsonReport));
                            }
                        } else {
                            if (CrashSdk.getInstance().isDebuggable()) {
                                final String jsonReport = new Gson().toJson(record);
                                ErrorReporter.logWarning("「Debug Mode」「Not Match Report」 Crash Data >>> " + String.format("size = %s,%s, %s", jsonReport.getBytes().length, record.summary, jsonReport));
                            }
                        }
                        // 清理现场
                        TombstoneManager.deleteTombstone(f);
                    }
                } else {
                    ErrorReporter.logWarning(this + ":" + getLogTag() + " file not exists!");
                }
            }
        } else {
            ErrorReporter.logWarning(this + ":" + getLogTag() + " has no tombstone file!");
        }
    }

    public final void logCrash() {
        String crashStack = getCrashStack();
        if (TextUtils.isEmpty(crashStack)) {
            return;
        }
        // The pipe-separated header names the 15 values that follow, in the same order; adding or
        // moving a field means changing both.
        FwLog.write(0,
                getSignalCode(),
                getLogTag(),
                "APILevel|abi|brand|crashTimestamp|foreground|model|imVersion|rtcVersion|isDebug|appName|processName|isRoot|availMem|totalMem|stacks",
                record.apiLevel, orDefault(record.abi), record.brand, record.crashTimestamp, record.foreground,
                record.model, record.imVersion, record.rtcVersion, record.debug,
                record.appName, record.processName, record.rootStatus,
                record.availMem, record.totalMem, crashStack);
    }

    abstract public T buildRecord(final Map<String, String> traceInfo);

    public CrashRecord<T> parseRecord(File traceFile) {
        // The parsed section map feeds both the common fields and the subclass-specific data, so
        // buildRecord sees the same keys the common parser saw.
        final Map<String, String> traceData = CrashRecordParser.parseTombstoneFile(traceFile);
        record = CrashRecordParser.buildCrashRecord(traceData);
        record.data = buildRecord(traceData);
        return record;
    }


}
