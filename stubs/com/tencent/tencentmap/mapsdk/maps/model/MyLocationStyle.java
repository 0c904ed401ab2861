// Stands in for the Tencent map vector SDK's MyLocationStyle (vendor SDK, not served on Maven Central).
package com.tencent.tencentmap.mapsdk.maps.model;

public final class MyLocationStyle {
    private int myLocationType;

    public MyLocationStyle myLocationType(int type) {
        this.myLocationType = type;
        return this;
    }
}
