// Stands in for the Tencent map clustering utils' ClusterItem (vendor library, not served on Maven Central).
package com.tencent.tencentmap.mapsdk.vector.utils.clustering;

import com.tencent.tencentmap.mapsdk.maps.model.LatLng;

public interface ClusterItem {
    LatLng getPosition();
}
