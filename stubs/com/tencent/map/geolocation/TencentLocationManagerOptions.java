// Stands in for the Tencent location SDK's TencentLocationManagerOptions (vendor SDK, not served on Maven Central):
// keeps the API key the location requests would carry.
package com.tencent.map.geolocation;

public class TencentLocationManagerOptions {
    private static String sKey;

    public static void setKey(String key) {
        sKey = key;
    }

    public static String getKey() {
        return sKey;
    }
}
