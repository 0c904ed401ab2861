/*
 * Joins any number of values into one string with "**" after each value, and provides tag-based
 * debug, verbose and info entry points that do this joining only when the matching SdkConfig flag
 * is set.
 */
package app.net.util;

import app.net.SdkConfig;

public class Logger2 {

    /**
     * 拼接参数
     */
    public static String joinArgs(Object... objects) {
        StringBuilder stringBuilder = new StringBuilder();
        try {
            if (objects != null) {
                for (Object object : objects) {
                    // Each value goes through StringBuilder.append(Object), so null becomes
                    // "null"; for the values ("a", 3) the result is "a**3**".
                    stringBuilder.append(object).append("**");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stringBuilder.toString();
    }

    /**
     * Debug
     */
    public static void logDebug(String tag, Object... objects) {
        if (SdkConfig.debug) {
            joinArgs(objects);
        }
    }

    /**
     * Verbose
     */
    public static void logVerbose(String tag, Object... objects) {
        if (SdkConfig.verbose) {
            joinArgs(objects);
        }
    }

    /**
     * Info
     */
    public static void logInfo(String tag, Object... objects) {
        if (SdkConfig.debug) {
            joinArgs(objects);
        }
    }

}
