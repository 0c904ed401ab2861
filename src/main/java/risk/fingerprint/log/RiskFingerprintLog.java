/*
 * Static logging helpers that send error, warning and info messages to the shared logger under one
 * fixed tag, plus helpers that either throw or log.
 */
package risk.fingerprint.log;

import com.quavatro.cyvozo.logger.IKLog;

public class RiskFingerprintLog {

    public static void error(String message) {
        IKLog.e("RiskDeviceFingerprintComponent", message);
    }

    public static void warn(String message) {
        IKLog.w("RiskDeviceFingerprintComponent", message);
    }

    public static void info(String message) {
        IKLog.i("RiskDeviceFingerprintComponent", message);
    }

    public static void logOrThrow(String message, boolean shouldThrowExceptionToFindTheOriginPlace) {
        logOrThrowWithCause(message, shouldThrowExceptionToFindTheOriginPlace, null);
    }

    /**
     * When the flag is true, a RuntimeException carrying the message (and the cause, if given) is
     * thrown. Otherwise the message is logged as an error, with the cause's toString appended on a
     * new line.
     */
    public static void logOrThrowWithCause(String message, boolean shouldThrowExceptionToFindTheOriginPlace, Throwable cause) {
        if (shouldThrowExceptionToFindTheOriginPlace) {
            if (cause == null) {
                throw new RuntimeException(message);
            } else {
                throw new RuntimeException(message, cause);
            }
        } else {
            error(message + (cause == null ? "" : "\n" + cause.toString()));
        }
    }
}
