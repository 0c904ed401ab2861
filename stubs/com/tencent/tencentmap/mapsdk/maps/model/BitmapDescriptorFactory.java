// Stands in for the Tencent map vector SDK's BitmapDescriptorFactory (vendor SDK, not served on Maven Central).
package com.tencent.tencentmap.mapsdk.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {
    public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
        return new BitmapDescriptor(bitmap, null);
    }

    public static BitmapDescriptor fromAsset(String assetPath) {
        return new BitmapDescriptor(null, assetPath);
    }
}
