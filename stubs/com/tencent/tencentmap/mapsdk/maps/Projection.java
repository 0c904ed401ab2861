// Stands in for the Tencent map vector SDK's Projection (vendor SDK, not served on Maven Central): Web Mercator
// with 256 px tiles, the camera target at the centre of the view.
package com.tencent.tencentmap.mapsdk.maps;

import android.graphics.Point;

import com.tencent.tencentmap.mapsdk.maps.model.CameraPosition;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;

public final class Projection {
    private final CameraPosition camera;
    private final int width;
    private final int height;

    Projection(CameraPosition camera, int width, int height) {
        this.camera = camera;
        this.width = width;
        this.height = height;
    }

    /** x and y of a point on the whole world map, each from 0 to 1. */
    public static double[] toWorld(LatLng latLng) {
        double sin = Math.sin(Math.toRadians(latLng.latitude));
        return new double[]{(latLng.longitude + 180) / 360, 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)};
    }

    private double worldSize() {
        return 256 * Math.pow(2, camera.zoom);
    }

    public Point toScreenLocation(LatLng latLng) {
        double[] p = toWorld(latLng);
        double[] c = toWorld(camera.target);
        double size = worldSize();
        return new Point((int) Math.round(width / 2.0 + (p[0] - c[0]) * size),
                (int) Math.round(height / 2.0 + (p[1] - c[1]) * size));
    }

    public LatLng fromScreenLocation(Point point) {
        double[] c = toWorld(camera.target);
        double size = worldSize();
        double x = c[0] + (point.x - width / 2.0) / size;
        double y = c[1] + (point.y - height / 2.0) / size;
        double lat = 90 - 360 * Math.atan(Math.exp((y - 0.5) * 2 * Math.PI)) / Math.PI;
        return new LatLng(lat, x * 360 - 180);
    }
}
