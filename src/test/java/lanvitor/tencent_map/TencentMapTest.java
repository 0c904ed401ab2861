package lanvitor.tencent_map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.talrivan.cupid.MainActivity;
import com.talrivan.cupid.flutter.FlutterEngineManager;
import com.tencent.tencentmap.mapsdk.maps.BaseMapView;
import com.tencent.tencentmap.mapsdk.maps.model.Marker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.dart.DartExecutor;

/** The tencent_map platform view and its Pigeon channels, as Dart drives them on the app's engine. */
@RunWith(RobolectricTestRunner.class)
public class TencentMapTest {
    private FlutterEngine engine;
    private DartExecutor dart;

    @Before
    public void startApp() {
        Robolectric.buildActivity(MainActivity.class).setup();
        engine = FlutterEngineManager.getInstance().getFlutterEngine();
        dart = engine.getDartExecutor();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Dart creates the map view; the view is laid out as a full screen. */
    private TencentMap createMap(int id) {
        Map<String, Object> params = new HashMap<>();
        params.put("texture", false);
        Map<String, Object> create = new HashMap<>();
        create.put("id", id);
        create.put("viewType", "tencent_map");
        create.put("params", params);
        assertTrue(dart.invokeFromDart("flutter/platform_views", "create", create).isSuccess());
        TencentMap map = (TencentMap) engine.getPlatformViewsController().getPlatformViewById(id);
        map.getView().layout(0, 0, 1080, 1920);
        return map;
    }

    private Object send(String channel, Object... args) {
        DartExecutor.Reply reply = dart.sendFromDart("dev.flutter.pigeon." + channel, new ArrayList<>(Arrays.asList(args)));
        assertTrue(channel + " " + reply, reply.isSuccess());
        return reply.value();
    }

    /** The arguments of the map's last message to Dart on one TencentMapHandler method, as Dart decodes them. */
    private List<?> lastToDart(String method) {
        List<DartExecutor.Outgoing> sent = dart.outgoing("dev.flutter.pigeon.TencentMapHandler." + method);
        assertFalse("nothing sent on " + method, sent.isEmpty());
        return (List<?>) sent.get(sent.size() - 1).value;
    }

    /** The camera of the last message on one TencentMapHandler method (type byte 128 of its codec). */
    private Pigeon.CameraPosition cameraToDart(String method) {
        DartExecutor.TypedValue camera = (DartExecutor.TypedValue) lastToDart(method).get(0);
        assertEquals(128, camera.type);
        return Pigeon.CameraPosition.fromList((ArrayList<Object>) camera.fields);
    }

    /** Dart's CameraPosition for TencentMapApi (type byte 129): bearing, target [lat, lng], tilt, zoom, and no cities. */
    private static DartExecutor.TypedValue camera(double lat, double lng, double zoom) {
        return new DartExecutor.TypedValue(129, Arrays.asList(0.0, Arrays.asList(lat, lng), 0.0, zoom, null, null, null));
    }

    /** Dart's MarkerOptions for TencentMapApi (type byte 131): uid, position, icon, iconPath, type, age, distance, count, texts, subList. */
    private static DartExecutor.TypedValue user(String uid, double lat, double lng, int type, Object... subList) {
        return new DartExecutor.TypedValue(131, Arrays.asList(uid, Arrays.asList(lat, lng), null, null, type, 25, "1km",
                null, "直播中", null, subList.length == 0 ? null : Arrays.asList(subList)));
    }

    private static void touch(BaseMapView view, int action, long downTime, long time, float x, float y) {
        MotionEvent event = MotionEvent.obtain(downTime, time, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void clusteredMapReportsCameraCentreCityCitiesGesturesAndMarkerTaps() {
        TencentMap map = createMap(1);
        BaseMapView view = map.getView();
        assertTrue(view.isResumed());
        assertEquals(Map.of("result", true), send("TencentMapApi.setIsCluster", true));
        idle();
        assertEquals(10f, view.getMap().getCameraPosition().zoom, 0f);

        send("TencentMapApi.moveCamera", camera(39.91, 116.41, 10.0));
        idle();
        assertEquals(10.0, cameraToDart("onCameraMove").getZoom(), 0);
        Pigeon.CameraPosition center = cameraToDart("onGetCenter");
        assertEquals("北京市", center.getCenterCity());
        assertEquals(39.91, center.getTarget().getLatitude(), 1e-6);
        assertEquals(Arrays.asList("北京市", "天津市"), cameraToDart("onGetNearCities").getCities().subList(0, 2));
        assertEquals(116.41, cameraToDart("onCameraIdle").getTarget().getLongitude(), 1e-6);

        // Two users close together form one cluster card; the third stands alone.
        send("TencentMapApi.addClusterMarkers", Arrays.asList(user("u1", 39.91, 116.41, 1),
                user("u2", 39.911, 116.411, 1, user("u2a", 39.911, 116.411, 1)), user("u3", 39.95, 116.60, 2)));
        List<Marker> markers = view.getMap().getMarkers();
        assertEquals(2, markers.size());
        assertTrue(markers.get(0).getIcon().bitmap.getWidth() > 1);

        long t = SystemClock.uptimeMillis();
        Point cluster = view.getMap().getProjection().toScreenLocation(markers.get(0).getPosition());
        touch(view, MotionEvent.ACTION_DOWN, t, t, cluster.x, cluster.y);
        touch(view, MotionEvent.ACTION_UP, t, t + 50, cluster.x, cluster.y);
        assertEquals(Arrays.asList(cluster.x * 1.0, cluster.y * 1.0), lastToDart("onDown"));
        assertEquals(Arrays.asList("u1", "u2a", "u2"), cameraToDart("onTapMarkers").getUsers());
        Point single = view.getMap().getProjection().toScreenLocation(markers.get(1).getPosition());
        touch(view, MotionEvent.ACTION_DOWN, t, t, single.x, single.y);
        touch(view, MotionEvent.ACTION_UP, t, t + 50, single.x, single.y);
        assertEquals(List.of("u3"), lastToDart("onTapMarker"));

        // A quick drag pans the camera: scroll and fling reach Dart, then the camera events.
        dart.drainOutgoing();
        touch(view, MotionEvent.ACTION_DOWN, t, t, 500, 900);
        touch(view, MotionEvent.ACTION_MOVE, t, t + 50, 400, 900);
        touch(view, MotionEvent.ACTION_UP, t, t + 100, 400, 900);
        idle();
        assertEquals(Arrays.asList(100.0, 0.0), lastToDart("onScroll"));
        assertEquals(-1000.0, (Double) lastToDart("onFling").get(0), 1e-6);
        assertEquals(Arrays.asList(400.0, 900.0), lastToDart("onUp"));
        assertTrue(cameraToDart("onCameraIdle").getTarget().getLongitude() > 116.41);
        assertEquals("北京市", cameraToDart("onGetCenter").getCenterCity());
    }

    @Test
    public void firstClusterChoiceStaysAndThePlainModeSendsNoCameraEvents() {
        createMap(3);
        assertEquals(Map.of("result", true), send("TencentMapApi.setIsCluster", false));
        assertEquals(Map.of("result", true), send("TencentMapApi.setIsCluster", true));
        send("TencentMapApi.moveCamera", camera(39.91, 116.41, 12.0));
        idle();
        assertTrue(dart.outgoing("dev.flutter.pigeon.TencentMapHandler.onCameraMove").isEmpty());
        assertTrue(dart.outgoing("dev.flutter.pigeon.TencentMapHandler.onCameraIdle").isEmpty());
    }

    @Test
    public void markerApiChangesThePlainMarkerAndRepliesAsWritten() {
        TencentMap map = createMap(2);
        send("TencentMapApi.addMarker", user("u1", 39.9, 116.4, 2));
        send("TencentMapApi.addMarker", user("u2", 39.8, 116.3, 2));
        Marker marker = map.getMarkers().get("u1");
        assertEquals(2, map.getView().getMap().getMarkers().size());

        Map<String, Object> done = new HashMap<>();
        done.put("result", null);
        assertEquals(done, send("MarkerApi.setRotation", "u1", 30.0));
        // MarkerApi's codec: LatLng is type byte 129, Bitmap 128.
        assertEquals(done, send("MarkerApi.setPosition", "u1", new DartExecutor.TypedValue(129, Arrays.asList(31.2, 121.5))));
        assertEquals(done, send("MarkerApi.setAnchor", "u1", 0.25, 0.75));
        assertEquals(done, send("MarkerApi.setZIndex", "u1", 5));
        assertEquals(done, send("MarkerApi.setAlpha", "u1", 0.5));
        assertEquals(done, send("MarkerApi.setDraggable", "u1", true));
        assertEquals(done, send("MarkerApi.setIcon", "u1", new DartExecutor.TypedValue(128, Arrays.asList("images/pin.png", null))));
        assertEquals(30f, marker.getRotation(), 0f);
        assertEquals(121.5, marker.getPosition().longitude, 0);
        assertEquals("u1", map.getMarkersUids().get(marker.getPosition()));
        assertEquals(116.3, map.getMarkers().get("u2").getPosition().longitude, 0);
        assertEquals(0.75f, marker.getAnchorV(), 0f);
        assertEquals(5, marker.getZIndex());
        assertEquals(0.5f, marker.getAlpha(), 0f);
        assertTrue(marker.isDraggable());
        assertEquals("flutter_assets/images/pin.png", marker.getIcon().assetPath);

        // A Dart int where a double is read is an error reply; a null argument is answered with no result.
        Map<?, ?> error = (Map<?, ?>) ((Map<?, ?>) send("MarkerApi.setAlpha", "u1", 1)).get("error");
        assertEquals("ClassCastException", error.get("code"));
        assertEquals(done, send("MarkerApi.setRotation", "u1", null));

        assertEquals(done, send("MarkerApi.remove", "u1"));
        assertNull(map.getMarkers().get("u1"));
        assertEquals(1, map.getView().getMap().getMarkers().size());
    }
}
