/*
 * Provides the shared xCrash callback for every crash type. On each crash it tags the tombstone
 * with a random UUID section. In debuggable builds it also parses the tombstone into a JSON file
 * in the xCrash log directory and logs the paths. Subclasses supply only the type label used in
 * file names and log text.
 */
package app.crash.handler;

import app.crash.CrashSdk;
import case_.do_.do_.device.ErrorReporter;
import xcrash.ICrashCallback;
import xcrash.TombstoneManager;
import xcrash.TombstoneParser;
import xcrash.XCrash;

import java.io.File;
import java.io.FileWriter;
import java.util.UUID;

import org.json.JSONObject;

public abstract class BaseCrashHandler implements ICrashCallback {


    /**
     * 获取该类型崩溃的 crash 类型
     */
    public abstract String getCrashType();


    /**
     * The UUID is appended before the debug check, so tombstones carry it in release builds too;
     * an exception from appendSection propagates to xCrash and skips the rest.
     */
    @Override
    public void onCrash(String logPath, String emergency) throws Exception {

        // 生成 uuid
        String crashUuid = UUID.randomUUID().toString();

        // 写入自定义信息
        TombstoneManager.appendSection(logPath, "crash_uuid", crashUuid);

        if (CrashSdk.getInstance().isDebuggable()) {
            writeJsonReport(logPath, emergency, crashUuid);
            ErrorReporter.logWarning(getCrashType() + " <<<>>> log path: " + (logPath == null ? "(null)" : logPath) + ", emergency: " + (emergency == null ? "(null)" : emergency));
        }

    }

    /**
     * 将发生 crash 的文件解析生成 debug.json 文件
     */
    public final void writeJsonReport(String logPath,String emergency,String crashUuid){
        FileWriter writer = null;
        try {
            // For example, UUID "abc" with type "java" gives "abc_java_debug.json"; the UUID keeps
            // each crash's file separate.
            String file = String.format("%s_%s_debug.json", crashUuid, getCrashType()); // debug file
            File f = new File(XCrash.getLogDir() + "/" + file);
            f.createNewFile();
            // Opening without append truncates any existing content.
            writer = new FileWriter(f, false); // rewrite
            writer.write(new JSONObject(TombstoneParser.parse(logPath,emergency)).toString());
        } catch (Exception e) {
            // Failures are only logged, never rethrown, so onCrash still reaches its log line.
            ErrorReporter.logException("debug failed",e);
        } finally {
            if (null != writer) {
                try {
                    // Close errors are swallowed, since the report is already written or
                    // abandoned.
                    writer.close();
                } catch (Exception e) {
                }
            }
        }
    }
}
