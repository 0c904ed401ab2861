/*
 * Turns tombstone contents into CrashRecord objects. parseTombstoneFile reads a tombstone file
 * into a key/value map with the xCrash parser. buildCrashRecord copies selected map entries into a
 * record and adds the SDK versions, the debug flag, the device model and memory figures taken from
 * the shared CrashSdk.
 */
package app.crash.parse;

import app.crash.CrashSdk;
import case_.do_.do_.device.IsoTimeParser;
import case_.do_.do_.device.MemoryUtils;
import crash.report.dispatch.CrashRecord;
import app.lifecycle.DeviceInfoProvider;

import xcrash.TombstoneParser;

import java.io.File;
import java.io.IOException;
import java.util.Map;

/**
 * @description : 将 tombstone 的数据，转换成 CrashRecord 的数据
 */
public final class CrashRecordParser {

    /**
     * Keys are tombstone header labels; a missing key leaves its field null. Any exception, such
     * as the NullPointerException from a null map, makes the method return null instead of a
     * partial record.
     */
    public static CrashRecord buildCrashRecord(Map<String, String> map) {
        try {
            CrashRecord record = new CrashRecord<>();
            record.appName = map.get("App ID");
            record.imVersion = CrashSdk.getInstance().getAppVersion();
            record.rtcVersion = CrashSdk.getInstance().getRtcVersion();
            record.crashTimestamp = IsoTimeParser.parseTimeMillis(map.get("Crash time"));
            record.abi = map.get("ABI");
            record.apiLevel = map.get("API level");
            record.brand = map.get("Brand");
            // Taken from the running device, not from the tombstone map.
            record.model = DeviceInfoProvider.getModel() ;
            record.foreground = map.get("foreground");
            record.debug = CrashSdk.getInstance().isDebuggable();
            record.processName = map.get("pname");
            record.rootStatus = map.get("Rooted");
            // Both memory figures are read when the record is built, not when the crash happened.
            record.totalMem = MemoryUtils.getTotalMemory(CrashSdk.getInstance().getAppContext());
            record.availMem = MemoryUtils.getAvailableMemory(CrashSdk.getInstance().getAppContext());
            return record;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Only IOException is caught and turned into a null result; other exceptions from the parser
     * reach the caller.
     */
    public static Map<String, String> parseTombstoneFile(File debugFile) {
        Map<String, String> result = null;
        try {
            result = TombstoneParser.parse(debugFile);
        } catch (IOException e) {
            // ignore.
        }
        return result;
    }
}
