package com.quavatro.cyvozo.logger;

/**
 * Switches of the in-house logger. {@code showLog} is read and written by callers that turn console
 * output on and off; {@link #isTest()} tells whether logs go to the test folder.
 */
public class LoggerConfig {
    public boolean showLog = true;

    private static boolean sTest = false;

    public static boolean isTest() {
        return sTest;
    }

    public static void setTest(boolean test) {
        sTest = test;
    }
}
