// Stands in for the Tencent map vector SDK's TencentMap (vendor SDK with a native GL renderer, not served on Maven
// Central): no tiles are drawn; the map keeps its camera, markers and listeners, turns the view's touches into
// gestures, marker taps and camera moves, and reports camera changes on the main looper as the renderer would.
package com.tencent.tencentmap.mapsdk.maps;

import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;

import com.tencent.tencentmap.mapsdk.maps.model.CameraPosition;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.Marker;
import com.tencent.tencentmap.mapsdk.maps.model.MarkerOptions;
import com.tencent.tencentmap.mapsdk.maps.model.TencentMapGestureListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TencentMap {
    /** Touches that move less than this many pixels are taps. */
    private static final int TOUCH_SLOP = 8;
    /** Markers answer taps within this many pixels of their position. */
    private static final int MARKER_HIT_RADIUS = 40;
    /** A drag released faster than this (pixels a second) is a fling. */
    private static final int MIN_FLING_VELOCITY = 1000;

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition cameraPosition);

        void onCameraChangeFinished(CameraPosition cameraPosition);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    private final BaseMapView view;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<TencentMapGestureListener> gestureListeners = new CopyOnWriteArrayList<>();
    private final List<Marker> markers = new ArrayList<>();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 0, 0, 0);
    private OnMarkerClickListener markerClickListener;
    private OnCameraChangeListener cameraChangeListener;
    private OnMarkerDragListener markerDragListener;
    private int nextMarkerId;
    private float downX, downY, lastX, lastY;
    private long downTime;
    private boolean moved;

    TencentMap(BaseMapView view) {
        this.view = view;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Projection getProjection() {
        return new Projection(camera, view.getWidth(), view.getHeight());
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    /** Moves the camera; the change listener hears the move and its end once the frame is drawn. */
    public void moveCamera(CameraUpdate update) {
        camera = update.change.apply(camera);
        final CameraPosition moved = camera;
        mainHandler.post(() -> {
            if (cameraChangeListener != null) {
                cameraChangeListener.onCameraChange(moved);
                cameraChangeListener.onCameraChangeFinished(moved);
            }
        });
    }

    public void addTencentMapGestureListener(TencentMapGestureListener listener) {
        gestureListeners.add(listener);
    }

    public void removeTencentMapGestureListener(TencentMapGestureListener listener) {
        gestureListeners.remove(listener);
    }

    void clear() {
        gestureListeners.clear();
        markers.clear();
        markerClickListener = null;
        cameraChangeListener = null;
        markerDragListener = null;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
        markerDragListener = listener;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, "Marker" + nextMarkerId++, options);
        markers.add(marker);
        return marker;
    }

    /** The markers on the map, in the order they were added. */
    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    public void removeMarker(Marker marker) {
        markers.remove(marker);
    }

    /** Down, drag and up of one finger: gestures to the listeners; a drag pans the camera, a tap hits a marker. */
    boolean onTouch(MotionEvent event) {
        final float x = event.getX();
        final float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = x;
                downY = lastY = y;
                downTime = event.getEventTime();
                moved = false;
                for (TencentMapGestureListener l : gestureListeners) {
                    l.onDown(x, y);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!moved && Math.hypot(x - downX, y - downY) < TOUCH_SLOP) {
                    return true;
                }
                moved = true;
                final float dx = lastX - x;
                final float dy = lastY - y;
                lastX = x;
                lastY = y;
                for (TencentMapGestureListener l : gestureListeners) {
                    l.onScroll(dx, dy);
                }
                Point center = new Point(Math.round(view.getWidth() / 2f + dx), Math.round(view.getHeight() / 2f + dy));
                camera = new CameraPosition(getProjection().fromScreenLocation(center), camera.zoom, camera.tilt, camera.bearing);
                if (cameraChangeListener != null) {
                    cameraChangeListener.onCameraChange(camera);
                }
                return true;
            case MotionEvent.ACTION_UP:
                for (TencentMapGestureListener l : gestureListeners) {
                    l.onUp(x, y);
                }
                if (moved) {
                    float seconds = Math.max(event.getEventTime() - downTime, 1) / 1000f;
                    float vx = (x - downX) / seconds;
                    float vy = (y - downY) / seconds;
                    if (Math.hypot(vx, vy) >= MIN_FLING_VELOCITY) {
                        for (TencentMapGestureListener l : gestureListeners) {
                            l.onFling(vx, vy);
                        }
                    }
                    if (cameraChangeListener != null) {
                        cameraChangeListener.onCameraChangeFinished(camera);
                    }
                    for (TencentMapGestureListener l : gestureListeners) {
                        l.onMapStable();
                    }
                    return true;
                }
                Marker hit = markerAt(x, y);
                if (hit != null && markerClickListener != null && markerClickListener.onMarkerClick(hit)) {
                    return true;
                }
                for (TencentMapGestureListener l : gestureListeners) {
                    l.onSingleTap(x, y);
                }
                return true;
            default:
                return false;
        }
    }

    /** The topmost marker (highest z-index, then the last added) within reach of a tap. */
    private Marker markerAt(float x, float y) {
        Projection projection = getProjection();
        Marker hit = null;
        for (Marker marker : markers) {
            Point p = projection.toScreenLocation(marker.getPosition());
            if (Math.hypot(p.x - x, p.y - y) <= MARKER_HIT_RADIUS
                    && (hit == null || marker.getZIndex() >= hit.getZIndex())) {
                hit = marker;
            }
        }
        return hit;
    }
}
