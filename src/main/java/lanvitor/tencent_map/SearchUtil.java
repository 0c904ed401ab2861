package lanvitor.tencent_map;

import android.content.Context;
import android.location.Location;

import com.quavatro.cyvozo.logger.IKLog;
import com.tencent.lbssearch.TencentSearch;
import com.tencent.lbssearch.httpresponse.BaseObject;
import com.tencent.lbssearch.httpresponse.HttpResponseListener;
import com.tencent.lbssearch.object.param.DistrictListParam;
import com.tencent.lbssearch.object.result.DistrictResultObject;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The map's place searches (Tencent lbssearch). */
public class SearchUtil {
    /** The lbssearch signing key; none is set unless the app sets one. */
    public static String secretKey;

    public interface CityListCallback {
        void onGetCities(List<String> cities);
    }

    public static void logD(String msg) {
        IKLog.d("地图_原生", "地图_原生 " + msg);
    }

    /** The cities of the district list, nearest to the point first. */
    public static void getCityList(Context context, LatLng latLng, CityListCallback callback) {
        new TencentSearch(context, secretKey).getDistrictList(new DistrictListParam(), new HttpResponseListener<BaseObject>() {
            @Override
            public void onSuccess(int statusCode, BaseObject object) {
                List<DistanceBean> beans = new ArrayList<>();
                float[] distance = new float[1];
                for (List<DistrictResultObject.DistrictResult> level : ((DistrictResultObject) object).result) {
                    for (DistrictResultObject.DistrictResult district : level) {
                        Location.distanceBetween(latLng.latitude, latLng.longitude,
                                district.location.latitude, district.location.longitude, distance);
                        beans.add(new DistanceBean(distance[0], district));
                    }
                }
                Collections.sort(beans);
                List<String> cities = new ArrayList<>();
                for (DistanceBean bean : beans) {
                    cities.add(bean.result.fullname);
                }
                callback.onGetCities(cities);
            }

            @Override
            public void onFailure(int statusCode, String responseString, Throwable throwable) {
                IKLog.i("地图_原生", "❌❌ getCityList onFailure errorCode:" + statusCode + ", msg:" + responseString);
            }
        });
    }
}
