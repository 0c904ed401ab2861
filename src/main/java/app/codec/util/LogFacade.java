package app.codec.util;

import conn.client.core.ConnectionManager;

/**
 * Each call looks up ConnectionManager.getLogger() again, so a change to it takes effect on
 * the next message.
 */
public final class LogFacade {

    public static void info(String tag, String message) {
        ConnectionManager.getLogger().info(tag, message);
    }

    public static void debug(String tag, String message) {
        ConnectionManager.getLogger().debug(tag, message);
    }

    public static void error(String tag, String message, Throwable error) {
        ConnectionManager.getLogger().error(tag, message, error);
    }

    public static void warn(String TAG, String message) {
        ConnectionManager.getLogger().warn(TAG, message);
    }
}
