// Stands in for Tencent lbssearch's Geo2AddressParam (vendor SDK, not served on Maven Central).
package com.tencent.lbssearch.object.param;

import com.tencent.tencentmap.mapsdk.maps.model.LatLng;

/** A reverse geocoding request: the point to name. */
public class Geo2AddressParam {
    public final LatLng location;

    public Geo2AddressParam(LatLng location) {
        this.location = location;
    }
}
