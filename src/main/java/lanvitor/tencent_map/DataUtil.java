/*
 * Converts Pigeon message objects from the Flutter side into Tencent map SDK and Android types
 * (camera position, location style, marker icon, location) and offers drawing, unit, colour and
 * marker-animation helpers. Every method is static and keeps no state, so calls need no order;
 * each conversion reads the Pigeon getters directly, so required fields must be set.
 */
package lanvitor.tencent_map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.location.Location;
import android.util.TypedValue;

import com.quavatro.cyvozo.logger.IKLog;
import com.tencent.tencentmap.mapsdk.maps.model.BitmapDescriptor;
import com.tencent.tencentmap.mapsdk.maps.model.BitmapDescriptorFactory;
import com.tencent.tencentmap.mapsdk.maps.model.CameraPosition;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.Marker;
import com.tencent.tencentmap.mapsdk.maps.model.MyLocationStyle;
import com.tencent.tencentmap.mapsdk.maps.model.ScaleAnimation;

import io.flutter.embedding.engine.plugins.FlutterPlugin;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public class DataUtil {

    /**
     * A non-null position with a target wins, and then its tilt, zoom and bearing must also be
     * non-null; otherwise the current camera is copied, so currentPosition must be non-null in
     * that case.
     */
    public static CameraPosition cameraTo(Pigeon.CameraPosition position, CameraPosition currentPosition) {
        CameraPosition.Builder builder = new CameraPosition.Builder();
        if(position != null && position.getTarget() != null){
            builder.target(new LatLng(position.getTarget().getLatitude(),position.getTarget().getLongitude()));
            builder.tilt(position.getTilt().floatValue());
            builder.zoom(position.getZoom().floatValue());
            builder.bearing(position.getBearing().floatValue());
        }else{
            builder.target(new LatLng(currentPosition.target.getLatitude(), currentPosition.target.getLongitude()));
            builder.tilt(currentPosition.tilt);
            builder.zoom(currentPosition.zoom);
            builder.bearing(currentPosition.bearing);
        }
        return builder.build();
    }

    public static MyLocationStyle styleTo(Pigeon.MyLocationStyle style) {
        MyLocationStyle locationStyle = new MyLocationStyle();
        // Starts at 2, so followNoCenter and any unlisted type both end up as 2; style and its
        // type are read without a null check.
        int type = 2;
        if (style.getMyLocationType() == Pigeon.MyLocationType.followNoCenter) {
            type = 2;
        } else if (style.getMyLocationType() == Pigeon.MyLocationType.locationRotate) {
            type = 0;
        } else if (style.getMyLocationType() == Pigeon.MyLocationType.locationRotateNoCenter) {
            type = 1;
        } else if (style.getMyLocationType() == Pigeon.MyLocationType.mapRotateNoCenter) {
            type = 3;
        }
        locationStyle.myLocationType(type);
        return locationStyle;
    }

    public static BitmapDescriptor BitmapDescriptorTo(FlutterPlugin.FlutterPluginBinding flutterPluginBinding, Pigeon.Bitmap bitmap) {
        // An asset name is preferred over raw bytes; with neither set the caller receives null.
        if (bitmap.getAsset() != null) {
            return BitmapDescriptorFactory.fromAsset(flutterPluginBinding.getFlutterAssets().getAssetFilePathByName(bitmap.getAsset()));
        } else if(bitmap.getBytes() != null) {
            // BitmapFactory.decodeByteArray returns null for bytes it cannot decode.
            return BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeByteArray(bitmap.getBytes(), 0, bitmap.getBytes().length));
        }else{
            return null;
        }
    }
    public static Bitmap getRoundedBitmap(Bitmap mBitmap , float round) {

        Bitmap output = Bitmap.createBitmap(mBitmap.getWidth(),
                mBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        final Paint paint = new Paint();
        final RectF rectF = new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
        final Path path = new Path();

        paint.setAntiAlias(true);
        // Clears the output to fully transparent so the area outside the rounded rectangle stays
        // see-through.
        canvas.drawARGB(0, 0, 0, 0);
        int color = 0xff424242;
        paint.setColor(color);

        canvas.drawRoundRect(rectF, round, round, paint);

        // SRC_IN keeps the bitmap's pixels only where the opaque rounded rectangle was drawn, so
        // the grey colour never shows and only its alpha shapes the corners.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(mBitmap, 0, 0, paint);
        return output;
    }




    public static Location locationTo(Pigeon.Location location) {
        // Provider name is fixed; accuracy and bearing must be non-null or unboxing throws.
        Location result = new Location("tencent_map");
        result.setLatitude(location.getLatitude());
        result.setLongitude(location.getLongitude());
        result.setAccuracy(location.getAccuracy().floatValue());
        result.setBearing(location.getBearing().floatValue());
        return result;
    }

    public static int dp2pz(Context context, float dpValue) {
        // The cast truncates: 10 dp at density 2.75 gives 27.5, returned as 27.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,  dpValue, context.getResources().getDisplayMetrics());
    }


    public static double getDistance(Point point1, Point point2) {
        // Euclidean pixel distance, e.g. (0,0) to (3,4) gives 5.0, narrowed to float before
        // returning.
        float f = (float) Math.sqrt(Math.pow(point1.y - point2.y, 2) + Math.pow(point1.x - point2.x, 2));

        return f;
    }



    public static  int getColor(String c){
        try{
            // Empty input and any string Color.parseColor rejects both fall back to white, so
            // callers never see an exception.
            if (StringUtil.isEmpty(c)) {
                return Color.WHITE;
            }
            return Color.parseColor(c);
        }catch (Exception e){
           // 地图 原生 插件异常
            IKLog.i("❌❌ 地图_原生","getColor c="+c+" ；e="+e);

            return Color.WHITE;

        }

    }






    public static void setMarkerAnim(Context context , Marker marker) {
        // Scales from 0 to 1 on both axes, so the marker grows from nothing to full size.
        ScaleAnimation scaleAnimation = new ScaleAnimation(0, 1, 0, 1);

        marker.setAnimation(scaleAnimation);
        marker.startAnimation();

    }

    public static void setAnim(Context context , Collection<Marker> c, final Map<LatLng, String> keyMarker, MarkerClusterItem markerClusterItem) {
        if (c instanceof List) {
            for(int i=0;i<c.size();i++){
                // Finds the key id registered for each marker's position; a position absent from
                // keyMarker yields null.
                String keyId = keyMarker.get(((List<Marker>) c).get(i).getPosition());

                StringUtil.equal(keyId,markerClusterItem.uid);
            }
        } else if (c instanceof Map) {

            // Map input is only logged and no marker is touched.
            IKLog.i("❌❌ 地图_原生","setAnim c为map类型");

        }
    }


}
