package case_.do_.do_.device;

import app.crash.CrashSdk;

/**
 * Gives entry points for logging warnings, errors and exceptions. Each one only reads CrashSdk's
 * debuggable flag and discards its arguments.
 */
public class ErrorReporter {

    public static void logWarning(String warningMessage) {
        CrashSdk.getInstance().isDebuggable();
    }

    public static void logError(String errorMessage) {
        CrashSdk.getInstance().isDebuggable();
    }

    public static void logException(String msg, Throwable throwable) {
        CrashSdk.getInstance().isDebuggable();
    }
}
