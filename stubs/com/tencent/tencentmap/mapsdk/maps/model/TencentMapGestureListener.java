// Stands in for the Tencent map vector SDK's TencentMapGestureListener (vendor SDK, not served on Maven Central).
package com.tencent.tencentmap.mapsdk.maps.model;

/** Touches on the map, in screen pixels. */
public interface TencentMapGestureListener {
    boolean onDoubleTap(float x, float y);

    boolean onSingleTap(float x, float y);

    boolean onFling(float velocityX, float velocityY);

    boolean onScroll(float distanceX, float distanceY);

    boolean onLongPress(float x, float y);

    boolean onDown(float x, float y);

    boolean onUp(float x, float y);

    void onMapStable();
}
