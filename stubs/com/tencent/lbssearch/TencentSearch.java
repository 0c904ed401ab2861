// Stands in for Tencent lbssearch's TencentSearch (vendor web-service SDK, not served on Maven Central): instead of
// Tencent's servers it answers from its own table of districts (DISTRICTS: a handful of cities, each with its adcode,
// name and centre): a point is named after the nearest one, and the district list is the table. Replies come on the
// main looper, as the SDK delivers them.
package com.tencent.lbssearch;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.tencent.lbssearch.httpresponse.BaseObject;
import com.tencent.lbssearch.httpresponse.HttpResponseListener;
import com.tencent.lbssearch.object.param.DistrictListParam;
import com.tencent.lbssearch.object.param.Geo2AddressParam;
import com.tencent.lbssearch.object.result.DistrictResultObject;
import com.tencent.lbssearch.object.result.Geo2AddressResultObject;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TencentSearch {
    /** The districts (cities) this stand-in knows: adcode, name, full name and centre. */
    private static final List<DistrictResultObject.DistrictResult> DISTRICTS = Arrays.asList(
            district("110000", "北京", "北京市", 39.904179, 116.407387),
            district("120000", "天津", "天津市", 39.085318, 117.201509),
            district("310000", "上海", "上海市", 31.230525, 121.473667),
            district("320100", "南京", "南京市", 32.059344, 118.796624),
            district("330100", "杭州", "杭州市", 30.274084, 120.155070),
            district("420100", "武汉", "武汉市", 30.593175, 114.305469),
            district("440100", "广州", "广州市", 23.129112, 113.264385),
            district("440300", "深圳", "深圳市", 22.543527, 114.057939),
            district("510100", "成都", "成都市", 30.572961, 104.066301),
            district("610100", "西安", "西安市", 34.343207, 108.939645));

    private static DistrictResultObject.DistrictResult district(String id, String name, String fullname,
                                                                double latitude, double longitude) {
        DistrictResultObject.DistrictResult district = new DistrictResultObject.DistrictResult();
        district.id = id;
        district.name = name;
        district.fullname = fullname;
        district.location = new LatLng(latitude, longitude);
        return district;
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public TencentSearch(Context context, String secretKey) {
    }

    public void geo2address(Geo2AddressParam param, HttpResponseListener<BaseObject> listener) {
        DistrictResultObject.DistrictResult nearest = null;
        float best = Float.MAX_VALUE;
        float[] distance = new float[1];
        for (DistrictResultObject.DistrictResult district : DISTRICTS) {
            Location.distanceBetween(param.location.latitude, param.location.longitude,
                    district.location.latitude, district.location.longitude, distance);
            if (distance[0] < best) {
                best = distance[0];
                nearest = district;
            }
        }
        Geo2AddressResultObject reply = new Geo2AddressResultObject();
        reply.result.ad_info.name = nearest.fullname;
        reply.result.ad_info.city = nearest.fullname;
        mainHandler.post(() -> listener.onSuccess(0, reply));
    }

    public void getDistrictList(DistrictListParam param, HttpResponseListener<BaseObject> listener) {
        DistrictResultObject reply = new DistrictResultObject();
        reply.result.add(new ArrayList<>(DISTRICTS));
        mainHandler.post(() -> listener.onSuccess(0, reply));
    }
}
