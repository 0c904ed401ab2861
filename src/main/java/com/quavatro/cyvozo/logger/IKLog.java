/*
 * Sends every level through println, which checks the shared config's showLog on each call, so
 * turning it off silences output at once. Overloads with a tag use it; the others use DEFAULT_TAG.
 * Arguments are formatted before the switch is checked, so formatting still runs while logging is
 * off.
 */
package com.quavatro.cyvozo.logger;

import android.util.Log;

import java.util.IllegalFormatException;

/**
 * The app's logger. Lines go to android.util.Log while {@link LoggerConfig#showLog} is on. A message
 * with arguments is formatted with String.format; a bad format keeps the raw message.
 */
public class IKLog {
    public static final String DEFAULT_TAG = "IKLog";

    private static final LoggerConfig sConfig = new LoggerConfig();

    public static LoggerConfig getLoggerConfig() {
        return sConfig;
    }

    public static void v(String msg) {
        println(Log.VERBOSE, DEFAULT_TAG, msg);
    }

    public static void d(String msg) {
        println(Log.DEBUG, DEFAULT_TAG, msg);
    }

    public static void i(String msg) {
        println(Log.INFO, DEFAULT_TAG, msg);
    }

    public static void w(String msg) {
        println(Log.WARN, DEFAULT_TAG, msg);
    }

    public static void e(String msg) {
        println(Log.ERROR, DEFAULT_TAG, msg);
    }

    public static void info(String msg) {
        println(Log.INFO, DEFAULT_TAG, msg);
    }

    public static void d(String msg, Object... args) {
        println(Log.DEBUG, DEFAULT_TAG, format(msg, args));
    }

    public static void v(String tag, String msg, Object... args) {
        println(Log.VERBOSE, tag, format(msg, args));
    }

    public static void d(String tag, String msg, Object... args) {
        println(Log.DEBUG, tag, format(msg, args));
    }

    public static void i(String tag, String msg, Object... args) {
        println(Log.INFO, tag, format(msg, args));
    }

    public static void w(String tag, String msg, Object... args) {
        println(Log.WARN, tag, format(msg, args));
    }

    public static void e(String tag, String msg, Object... args) {
        println(Log.ERROR, tag, format(msg, args));
    }

    /**
     * Log.getStackTraceString gives an empty string for a null throwable, leaving only a trailing
     * newline.
     */
    public static void e(Throwable throwable, String msg, Object... args) {
        println(Log.ERROR, DEFAULT_TAG, format(msg, args) + '\n' + Log.getStackTraceString(throwable));
    }

    static String format(String msg, Object... args) {
        // Without arguments the message is returned untouched, so format("100%") logs "100%".
        if (msg == null || args == null || args.length == 0) {
            return msg;
        }
        try {
            return String.format(msg, args);
        } catch (IllegalFormatException e) {
            return msg;
        }
    }

    private static void println(int priority, String tag, String msg) {
        if (sConfig.showLog) {
            // A null tag falls back to DEFAULT_TAG, and a null message prints as the text null.
            Log.println(priority, tag == null ? DEFAULT_TAG : tag, msg == null ? "null" : msg);
        }
    }
}
