/*
 * Each public logging method maps to a fixed priority (debug 0, info 1, warning 2, error 3) and
 * passes it to log. The message-only variants pass a null throwable.
 */
package app.media.transcoder.internal;

// Tagged logger with a shared minimum level; messages are only checked against the level, not written.
public class Logger2 {

    public String tag;

    /**
     * Static, so setLevel changes the threshold for every instance at once. It starts at 0, which
     * lets all four priorities pass.
     */
    public static int level;

    public static void setLevel(int level) {
        Logger2.level = level;
    }

    public Logger2(String tag) {
        this.tag = tag;
    }

    /**
     * A priority passes when it is at or above the level. For example, level 2 admits warning and
     * error but not debug or info.
     */
    public final boolean isLoggable(int priority) {
        return Logger2.level <= priority;
    }

    public void logError(String message, Throwable e) {
        log(3, message, e);
    }

    public void logDebugMessage(String message) {
        logDebug(message, null);
    }

    public void logDebug(String message, Throwable e) {
        log(0, message, e);
    }

    public void logInfo(String message, Throwable e) {
        log(1, message, e);
    }

    public void logWarning(String message, Throwable e) {
        log(2, message, e);
    }

    public void logInfoMessage(String message) {
        logInfo(message, null);
    }

    public final void log(int priority, String message, Throwable e) {
        if (!isLoggable(priority)) return;
    }

    public void logWarningMessage(String message) {
        logWarning(message, null);
    }
}
