/*
 * Static helpers that log info and warning messages through the shared logger under one fixed tag.
 */
package zenbedex.log;

import com.quavatro.cyvozo.logger.IKLog;

public class ZenbeDexLog {

    public static void info(String message) {
        IKLog.i("ZenbeDexSdkAgentExtension", message);
    }

    public static void warn(String message) {
        IKLog.w("ZenbeDexSdkAgentExtension", message);
    }
}
