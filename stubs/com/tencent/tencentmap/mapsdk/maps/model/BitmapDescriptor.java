// Stands in for the Tencent map vector SDK's BitmapDescriptor (vendor SDK, not served on Maven Central).
package com.tencent.tencentmap.mapsdk.maps.model;

import android.graphics.Bitmap;

/** A marker image: a bitmap, or the path of an asset. */
public final class BitmapDescriptor {
    public final Bitmap bitmap;
    public final String assetPath;

    BitmapDescriptor(Bitmap bitmap, String assetPath) {
        this.bitmap = bitmap;
        this.assetPath = assetPath;
    }
}
