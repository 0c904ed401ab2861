/*
 * Keeps the app key, client version, connection session, user id and user session in static
 * volatile fields, so a value set on one thread is seen by readers on any other; each setter
 * replaces the last value, and only the app key can be read back here.
 */
package com.obronix.common.baselibcomponent.util;

/**
 * The app's settings and the signed-in user, as the common service last set them.
 */
public class LiveCommonStorage {
    private static volatile String sAppKey = "";
    private static volatile String sAppCV = "";
    private static volatile int sConnectionSession;
    private static volatile long sUserId;
    private static volatile String sUserSession = "";

    public static void setAppKey(String appKey) {
        sAppKey = appKey;
    }

    public static String getAppKey() {
        return sAppKey;
    }

    public static void setAppCV(String appCV) {
        sAppCV = appCV;
    }

    public static void setConnectionSession(int connectionSession) {
        sConnectionSession = connectionSession;
    }

    public static void setUserId(long userId) {
        sUserId = userId;
    }

    public static void setUserSession(String userSession) {
        sUserSession = userSession;
    }
}
