// Stands in for the Tencent map vector SDK's MapView (vendor SDK, not served on Maven Central).
package com.tencent.tencentmap.mapsdk.maps;

import android.content.Context;

public class MapView extends BaseMapView {
    public MapView(Context context, TencentMapOptions options) {
        super(context, options);
    }
}
