// Stands in for the Tencent map vector SDK's ScaleAnimation (vendor SDK, not served on Maven Central).
package com.tencent.tencentmap.mapsdk.maps.model;

public class ScaleAnimation extends Animation {
    public ScaleAnimation(float fromX, float toX, float fromY, float toY) {
    }
}
