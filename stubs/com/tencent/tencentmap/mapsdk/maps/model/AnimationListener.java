// Stands in for the Tencent map vector SDK's AnimationListener (vendor SDK, not served on Maven Central).
package com.tencent.tencentmap.mapsdk.maps.model;

public interface AnimationListener {
    void onAnimationStart();

    void onAnimationEnd();
}
