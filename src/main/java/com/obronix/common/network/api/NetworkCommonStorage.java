package com.obronix.common.network.api;

/**
 * The app key the nvwa requests send in their header.
 */
public class NetworkCommonStorage {
    private static volatile String sAppKey = "";

    public static void setAppKey(String appKey) {
        sAppKey = appKey;
    }

    public static String getAppKey() {
        return sAppKey;
    }
}
