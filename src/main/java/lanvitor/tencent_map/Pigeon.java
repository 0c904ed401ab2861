package lanvitor.tencent_map;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.StandardMessageCodec;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The messages and APIs shared with the Dart side of the map: data classes, the host APIs Dart calls
 * (MarkerApi, TencentMapApi) and the Flutter API the map calls (TencentMapHandler), each on
 * "dev.flutter.pigeon.<Api>.<method>" channels. Each API's codec writes a data class as one type byte
 * (from 128, per class it carries) and the list of its fields; nested classes are field lists too.
 */
public class Pigeon {

    public enum MyLocationType {
        followNoCenter,
        locationRotate,
        locationRotateNoCenter,
        mapRotateNoCenter
    }

    public static final class LatLng {
        private Double latitude;
        private Double longitude;

        public Double getLatitude() {
            return latitude;
        }

        public void setLatitude(Double latitude) {
            this.latitude = latitude;
        }

        public Double getLongitude() {
            return longitude;
        }

        public void setLongitude(Double longitude) {
            this.longitude = longitude;
        }

        public static final class Builder {
            private final LatLng value = new LatLng();

            public Builder setLatitude(Double latitude) {
                value.latitude = latitude;
                return this;
            }

            public Builder setLongitude(Double longitude) {
                value.longitude = longitude;
                return this;
            }

            public LatLng build() {
                return value;
            }
        }

        ArrayList<Object> toList() {
            ArrayList<Object> toListResult = new ArrayList<Object>(2);
            toListResult.add(latitude);
            toListResult.add(longitude);
            return toListResult;
        }

        static LatLng fromList(ArrayList<Object> list) {
            LatLng pigeonResult = new LatLng();
            Object latitude = list.get(0);
            pigeonResult.setLatitude((Double) latitude);
            Object longitude = list.get(1);
            pigeonResult.setLongitude((Double) longitude);
            return pigeonResult;
        }
    }

    /** A camera, and what is known around it: the centre city, nearby cities, the users of tapped markers. */
    public static final class CameraPosition {
        private Double bearing;
        private LatLng target;
        private Double tilt;
        private Double zoom;
        private String centerCity;
        private List<String> cities;
        private List<String> users;

        public Double getBearing() {
            return bearing;
        }

        public void setBearing(Double bearing) {
            this.bearing = bearing;
        }

        public LatLng getTarget() {
            return target;
        }

        public void setTarget(LatLng target) {
            this.target = target;
        }

        public Double getTilt() {
            return tilt;
        }

        public void setTilt(Double tilt) {
            this.tilt = tilt;
        }

        public Double getZoom() {
            return zoom;
        }

        public void setZoom(Double zoom) {
            this.zoom = zoom;
        }

        public String getCenterCity() {
            return centerCity;
        }

        public void setCenterCity(String centerCity) {
            this.centerCity = centerCity;
        }

        public List<String> getCities() {
            return cities;
        }

        public void setCities(List<String> cities) {
            this.cities = cities;
        }

        public List<String> getUsers() {
            return users;
        }

        public void setUsers(List<String> users) {
            this.users = users;
        }

        public static final class Builder {
            private final CameraPosition value = new CameraPosition();

            public Builder setBearing(Double bearing) {
                value.bearing = bearing;
                return this;
            }

            public Builder setTarget(LatLng target) {
                value.target = target;
                return this;
            }

            public Builder setTilt(Double tilt) {
                value.tilt = tilt;
                return this;
            }

            public Builder setZoom(Double zoom) {
                value.zoom = zoom;
                return this;
            }

            public Builder setCenterCity(String centerCity) {
                value.centerCity = centerCity;
                return this;
            }

            public Builder setCities(List<String> cities) {
                value.cities = cities;
                return this;
            }

            public Builder setUsers(List<String> users) {
                value.users = users;
                return this;
            }

            public CameraPosition build() {
                return value;
            }
        }

        ArrayList<Object> toList() {
            ArrayList<Object> toListResult = new ArrayList<Object>(7);
            toListResult.add(bearing);
            toListResult.add((target == null) ? null : target.toList());
            toListResult.add(tilt);
            toListResult.add(zoom);
            toListResult.add(centerCity);
            toListResult.add(cities);
            toListResult.add(users);
            return toListResult;
        }

        static CameraPosition fromList(ArrayList<Object> list) {
            CameraPosition pigeonResult = new CameraPosition();
            Object bearing = list.get(0);
            pigeonResult.setBearing((Double) bearing);
            Object target = list.get(1);
            pigeonResult.setTarget((target == null) ? null : LatLng.fromList((ArrayList<Object>) target));
            Object tilt = list.get(2);
            pigeonResult.setTilt((Double) tilt);
            Object zoom = list.get(3);
            pigeonResult.setZoom((Double) zoom);
            Object centerCity = list.get(4);
            pigeonResult.setCenterCity((String) centerCity);
            Object cities = list.get(5);
            pigeonResult.setCities((List<String>) cities);
            Object users = list.get(6);
            pigeonResult.setUsers((List<String>) users);
            return pigeonResult;
        }
    }

    /** A marker image: a Flutter asset name, or encoded image bytes. */
    public static final class Bitmap {
        private String asset;
        private byte[] bytes;

        public String getAsset() {
            return asset;
        }

        public void setAsset(String asset) {
            this.asset = asset;
        }

        public byte[] getBytes() {
            return bytes;
        }

        public void setBytes(byte[] bytes) {
            this.bytes = bytes;
        }

        ArrayList<Object> toList() {
            ArrayList<Object> toListResult = new ArrayList<Object>(2);
            toListResult.add(asset);
            toListResult.add(bytes);
            return toListResult;
        }

        static Bitmap fromList(ArrayList<Object> list) {
            Bitmap pigeonResult = new Bitmap();
            Object asset = list.get(0);
            pigeonResult.setAsset((String) asset);
            Object bytes = list.get(1);
            pigeonResult.setBytes((byte[]) bytes);
            return pigeonResult;
        }
    }

    /** A user's marker; type 1 draws the profile card, other types the small round avatar. */
    public static final class MarkerOptions {
        private String uid;
        private LatLng position;
        private Bitmap icon;
        private String iconPath;
        private Long type;
        private Long age;
        private String distance;
        private Long count;
        private String liveText;
        private String onlineText;
        private List<MarkerOptions> subList;

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public LatLng getPosition() {
            return position;
        }

        public void setPosition(LatLng position) {
            this.position = position;
        }

        public Bitmap getIcon() {
            return icon;
        }

        public void setIcon(Bitmap icon) {
            this.icon = icon;
        }

        public String getIconPath() {
            return iconPath;
        }

        public void setIconPath(String iconPath) {
            this.iconPath = iconPath;
        }

        public Long getType() {
            return type;
        }

        public void setType(Long type) {
            this.type = type;
        }

        public Long getAge() {
            return age;
        }

        public void setAge(Long age) {
            this.age = age;
        }

        public String getDistance() {
            return distance;
        }

        public void setDistance(String distance) {
            this.distance = distance;
        }

        public Long getCount() {
            return count;
        }

        public void setCount(Long count) {
            this.count = count;
        }

        public String getLiveText() {
            return liveText;
        }

        public void setLiveText(String liveText) {
            this.liveText = liveText;
        }

        public String getOnlineText() {
            return onlineText;
        }

        public void setOnlineText(String onlineText) {
            this.onlineText = onlineText;
        }

        public List<MarkerOptions> getSubList() {
            return subList;
        }

        public void setSubList(List<MarkerOptions> subList) {
            this.subList = subList;
        }

        ArrayList<Object> toList() {
            ArrayList<Object> toListResult = new ArrayList<Object>(11);
            toListResult.add(uid);
            toListResult.add((position == null) ? null : position.toList());
            toListResult.add((icon == null) ? null : icon.toList());
            toListResult.add(iconPath);
            toListResult.add(type);
            toListResult.add(age);
            toListResult.add(distance);
            toListResult.add(count);
            toListResult.add(liveText);
            toListResult.add(onlineText);
            toListResult.add(subList);
            return toListResult;
        }

        static MarkerOptions fromList(ArrayList<Object> list) {
            MarkerOptions pigeonResult = new MarkerOptions();
            Object uid = list.get(0);
            pigeonResult.setUid((String) uid);
            Object position = list.get(1);
            pigeonResult.setPosition((position == null) ? null : LatLng.fromList((ArrayList<Object>) position));
            Object icon = list.get(2);
            pigeonResult.setIcon((icon == null) ? null : Bitmap.fromList((ArrayList<Object>) icon));
            Object iconPath = list.get(3);
            pigeonResult.setIconPath((String) iconPath);
            Object type = list.get(4);
            pigeonResult.setType((type == null) ? null : ((type instanceof Integer) ? (Integer) type : (Long) type));
            Object age = list.get(5);
            pigeonResult.setAge((age == null) ? null : ((age instanceof Integer) ? (Integer) age : (Long) age));
            Object distance = list.get(6);
            pigeonResult.setDistance((String) distance);
            Object count = list.get(7);
            pigeonResult.setCount((count == null) ? null : ((count instanceof Integer) ? (Integer) count : (Long) count));
            Object liveText = list.get(8);
            pigeonResult.setLiveText((String) liveText);
            Object onlineText = list.get(9);
            pigeonResult.setOnlineText((String) onlineText);
            Object subList = list.get(10);
            pigeonResult.setSubList((List<MarkerOptions>) subList);
            return pigeonResult;
        }
    }

    public static final class MyLocationStyle {
        private MyLocationType myLocationType;

        public MyLocationType getMyLocationType() {
            return myLocationType;
        }

        public void setMyLocationType(MyLocationType myLocationType) {
            this.myLocationType = myLocationType;
        }
    }

    public static final class Location {
        private Double latitude;
        private Double longitude;
        private Double accuracy;
        private Double bearing;

        public Double getLatitude() {
            return latitude;
        }

        public Double getLongitude() {
            return longitude;
        }

        public Double getAccuracy() {
            return accuracy;
        }

        public Double getBearing() {
            return bearing;
        }
    }

    /** Marker calls from Dart; each marker is named by its uid. */
    public interface MarkerApi {
        void remove(String channelName);

        void setRotation(String channelName, Double rotation);

        void setPosition(String channelName, LatLng position);

        void setAnchor(String channelName, Double dx, Double dy);

        void setZIndex(String channelName, Long zIndex);

        void setAlpha(String channelName, Double alpha);

        void setIcon(String channelName, Bitmap icon);

        void setDraggable(String channelName, Boolean draggable);
    }

    /** Map calls from Dart. */
    public interface TencentMapApi {
        Boolean setIsCluster(Boolean enable);

        void addMarker(MarkerOptions options);

        void addClusterMarker(MarkerOptions options);

        void addClusterMarkers(List<MarkerOptions> options);

        void moveCamera(CameraPosition position);
    }

    public static class MarkerApiCodec extends StandardMessageCodec {
        public static final MarkerApiCodec INSTANCE = new MarkerApiCodec();

        @Override
        protected Object readValueOfType(byte type, ByteBuffer buffer) {
            switch (type) {
                case (byte) 128:
                    return Bitmap.fromList((ArrayList<Object>) readValue(buffer));
                case (byte) 129:
                    return LatLng.fromList((ArrayList<Object>) readValue(buffer));
                default:
                    return super.readValueOfType(type, buffer);
            }
        }

        @Override
        protected void writeValue(ByteArrayOutputStream stream, Object value) {
            if (value instanceof Bitmap) {
                stream.write(128);
                writeValue(stream, ((Bitmap) value).toList());
            } else if (value instanceof LatLng) {
                stream.write(129);
                writeValue(stream, ((LatLng) value).toList());
            } else {
                super.writeValue(stream, value);
            }
        }
    }

    public static class TencentMapApiCodec extends StandardMessageCodec {
        public static final TencentMapApiCodec INSTANCE = new TencentMapApiCodec();

        @Override
        protected Object readValueOfType(byte type, ByteBuffer buffer) {
            switch (type) {
                case (byte) 128:
                    return Bitmap.fromList((ArrayList<Object>) readValue(buffer));
                case (byte) 129:
                    return CameraPosition.fromList((ArrayList<Object>) readValue(buffer));
                case (byte) 130:
                    return LatLng.fromList((ArrayList<Object>) readValue(buffer));
                case (byte) 131:
                    return MarkerOptions.fromList((ArrayList<Object>) readValue(buffer));
                default:
                    return super.readValueOfType(type, buffer);
            }
        }

        @Override
        protected void writeValue(ByteArrayOutputStream stream, Object value) {
            if (value instanceof Bitmap) {
                stream.write(128);
                writeValue(stream, ((Bitmap) value).toList());
            } else if (value instanceof CameraPosition) {
                stream.write(129);
                writeValue(stream, ((CameraPosition) value).toList());
            } else if (value instanceof LatLng) {
                stream.write(130);
                writeValue(stream, ((LatLng) value).toList());
            } else if (value instanceof MarkerOptions) {
                stream.write(131);
                writeValue(stream, ((MarkerOptions) value).toList());
            } else {
                super.writeValue(stream, value);
            }
        }
    }

    public static class TencentMapHandlerCodec extends StandardMessageCodec {
        public static final TencentMapHandlerCodec INSTANCE = new TencentMapHandlerCodec();

        @Override
        protected Object readValueOfType(byte type, ByteBuffer buffer) {
            switch (type) {
                case (byte) 128:
                    return CameraPosition.fromList((ArrayList<Object>) readValue(buffer));
                case (byte) 129:
                    return LatLng.fromList((ArrayList<Object>) readValue(buffer));
                default:
                    return super.readValueOfType(type, buffer);
            }
        }

        @Override
        protected void writeValue(ByteArrayOutputStream stream, Object value) {
            if (value instanceof CameraPosition) {
                stream.write(128);
                writeValue(stream, ((CameraPosition) value).toList());
            } else if (value instanceof LatLng) {
                stream.write(129);
                writeValue(stream, ((LatLng) value).toList());
            } else {
                super.writeValue(stream, value);
            }
        }
    }

    /** The map's events to Dart. */
    public static class TencentMapHandler {
        private final BinaryMessenger binaryMessenger;

        public TencentMapHandler(BinaryMessenger binaryMessenger) {
            this.binaryMessenger = binaryMessenger;
        }

        public interface Reply<T> {
            void reply(T reply);
        }

        public void onDown(Double x, Double y, Reply<Void> callback) {
            send("onDown", callback, x, y);
        }

        public void onUp(Double x, Double y, Reply<Void> callback) {
            send("onUp", callback, x, y);
        }

        public void onScroll(Double distanceX, Double distanceY, Reply<Void> callback) {
            send("onScroll", callback, distanceX, distanceY);
        }

        public void onFling(Double velocityX, Double velocityY, Reply<Void> callback) {
            send("onFling", callback, velocityX, velocityY);
        }

        public void onMarkerDragStart(String markerId, LatLng position, Reply<Void> callback) {
            send("onMarkerDragStart", callback, markerId, position);
        }

        public void onMarkerDrag(String markerId, LatLng position, Reply<Void> callback) {
            send("onMarkerDrag", callback, markerId, position);
        }

        public void onMarkerDragEnd(String markerId, LatLng position, Reply<Void> callback) {
            send("onMarkerDragEnd", callback, markerId, position);
        }

        public void onCameraMove(CameraPosition position, Reply<Void> callback) {
            send("onCameraMove", callback, position);
        }

        public void onCameraIdle(CameraPosition position, Reply<Void> callback) {
            send("onCameraIdle", callback, position);
        }

        public void onGetCenter(CameraPosition position, Reply<Void> callback) {
            send("onGetCenter", callback, position);
        }

        public void onGetNearCities(CameraPosition position, Reply<Void> callback) {
            send("onGetNearCities", callback, position);
        }

        public void onTapMarkers(CameraPosition position, Reply<Void> callback) {
            send("onTapMarkers", callback, position);
        }

        public void onTapMarker(String uid, Reply<Void> callback) {
            send("onTapMarker", callback, uid);
        }

        private void send(String method, Reply<Void> callback, Object... args) {
            BasicMessageChannel<Object> channel = new BasicMessageChannel<>(
                    binaryMessenger, "dev.flutter.pigeon.TencentMapHandler." + method, TencentMapHandlerCodec.INSTANCE);
            channel.send(new ArrayList<>(Arrays.asList(args)), channelReply -> callback.reply(null));
        }
    }

    /** The error half of a reply: the exception's text and class name. */
    public static Map<String, Object> wrapError(Throwable exception) {
        Map<String, Object> errorMap = new HashMap<>();
        errorMap.put("message", exception.toString());
        errorMap.put("code", exception.getClass().getSimpleName());
        errorMap.put("details", null);
        return errorMap;
    }
}
