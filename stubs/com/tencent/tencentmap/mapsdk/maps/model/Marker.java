// Stands in for the Tencent map vector SDK's Marker (vendor SDK with a native renderer, not served on Maven Central):
// a marker on the stand-in map keeps what is set on it.
package com.tencent.tencentmap.mapsdk.maps.model;

import com.tencent.tencentmap.mapsdk.maps.TencentMap;

public final class Marker {
    private final TencentMap map;
    private final String id;
    private LatLng position;
    private BitmapDescriptor icon;
    private float rotation;
    private float anchorU = 0.5f;
    private float anchorV = 1f;
    private int zIndex;
    private float alpha = 1f;
    private boolean draggable;
    private Animation animation;

    public Marker(TencentMap map, String id, MarkerOptions options) {
        this.map = map;
        this.id = id;
        this.position = options.position;
        this.icon = options.icon;
    }

    public String getId() {
        return id;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public void setAnchor(float u, float v) {
        this.anchorU = u;
        this.anchorV = v;
    }

    public float getAnchorU() {
        return anchorU;
    }

    public float getAnchorV() {
        return anchorV;
    }

    public int getZIndex() {
        return zIndex;
    }

    public void setZIndex(int zIndex) {
        this.zIndex = zIndex;
    }

    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public boolean isDraggable() {
        return draggable;
    }

    public void setDraggable(boolean draggable) {
        this.draggable = draggable;
    }

    public void setAnimation(Animation animation) {
        this.animation = animation;
    }

    /** Starts the given animation: its listener hears the start now and the end when it has run. */
    public boolean startAnimation(Animation animation) {
        this.animation = animation;
        return startAnimation();
    }

    /** Starts the animation set last, if any. */
    public boolean startAnimation() {
        if (animation == null) {
            return false;
        }
        animation.run();
        return true;
    }

    /** Takes the marker off its map. */
    public void remove() {
        map.removeMarker(this);
    }
}
