// Stands in for the Tencent map vector SDK's CameraUpdate (vendor SDK, not served on Maven Central).
package com.tencent.tencentmap.mapsdk.maps;

import com.tencent.tencentmap.mapsdk.maps.model.CameraPosition;

/** A change of the camera, applied to the current one. */
public final class CameraUpdate {
    interface Change {
        CameraPosition apply(CameraPosition current);
    }

    final Change change;

    CameraUpdate(Change change) {
        this.change = change;
    }
}
