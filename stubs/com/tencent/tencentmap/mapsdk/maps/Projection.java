// Stands in for the Tencent map vector SDK's Projection (vendor SDK, not served on Maven Central): Web Mercator
// with 256 px tiles, the camera target at the centre of the view.
package com.tencent.tencentmap.mapsdk.maps;

import android.graphics.Point;

import com.tencent.tencentmap.mapsdk.maps.model.CameraPosition;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;

public final class Projection {
    private final int width;
    private final int height;
    /** The camera target on the world map, and the world map's size in px at the camera's zoom. */
    private final double[] center;
    private final double size;

    Projection(CameraPosition camera, int width, int height) {
        this.width = width;
        this.height = height;
        this.center = toWorld(camera.target);
        this.size = 256 * Math.pow(2, camera.zoom);
    }

    /** x and y of a point on the whole world map, each from 0 to 1. */
    public static double[] toWorld(LatLng latLng) {
        double sin = Math.sin(Math.toRadians(latLng.latitude));
        return new double[]{(latLng.longitude + 180) / 360, 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)};
    }

    public Point toScreenLocation(LatLng latLng) {
        double[] p = toWorld(latLng);
        return new Point((int) Math.round(width / 2.0 + (p[0] - center[0]) * size),
                (int) Math.round(height / 2.0 + (p[1] - center[1]) * size));
    }

    public LatLng fromScreenLocation(Point point) {
        double x = center[0] + (point.x - width / 2.0) / size;
        double y = center[1] + (point.y - height / 2.0) / size;
        double lat = 90 - 360 * Math.atan(Math.exp((y - 0.5) * 2 * Math.PI)) / Math.PI;
        return new LatLng(lat, x * 360 - 180);
    }
}
