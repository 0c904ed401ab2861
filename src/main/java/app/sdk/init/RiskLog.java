/*
 * Forwards messages to IKLog at error, warn or info level under one fixed tag, with no format
 * arguments.
 */
package app.sdk.init;

import com.quavatro.cyvozo.logger.IKLog;

/**
 * @note 日志服务
 */
public class RiskLog {
    public static void error(String msg) {
        IKLog.e("IKRisk", msg, new Object[0]);
    }

    public static void warn(String msg) {
        IKLog.w("IKRisk", msg, new Object[0]);
    }

    public static void info(String msg) {
        IKLog.i("IKRisk", msg, new Object[0]);
    }
}
