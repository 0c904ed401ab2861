// Stands in for the Tencent map vector SDK's MarkerOptions (vendor SDK, not served on Maven Central).
package com.tencent.tencentmap.mapsdk.maps.model;

/** What a new marker is made from. */
public final class MarkerOptions {
    LatLng position;
    BitmapDescriptor icon;

    public MarkerOptions(LatLng position) {
        this.position = position;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }
}
