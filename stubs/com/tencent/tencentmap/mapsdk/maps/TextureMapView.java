// Stands in for the Tencent map vector SDK's TextureMapView (vendor SDK, not served on Maven Central).
package com.tencent.tencentmap.mapsdk.maps;

import android.content.Context;

public class TextureMapView extends BaseMapView {
    public TextureMapView(Context context, TencentMapOptions options) {
        super(context, options);
    }
}
