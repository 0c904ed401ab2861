// Stands in for Tencent lbssearch's TencentSearch (vendor web-service SDK, not served on Maven Central): instead of
// Tencent's servers it answers from the districts it has been given (DISTRICTS): a point is named after the nearest
// one, and the district list is those districts. Replies come on the main looper, as the SDK delivers them.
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

import java.util.ArrayList;
import java.util.List;

public class TencentSearch {
    /** The districts (cities) this stand-in knows. */
    public static final List<DistrictResultObject.DistrictResult> DISTRICTS = new ArrayList<>();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public TencentSearch(Context context, String secretKey) {
    }

    public void geo2address(Geo2AddressParam param, HttpResponseListener<BaseObject> listener) {
        DistrictResultObject.DistrictResult nearest = null;
        float best = Float.MAX_VALUE;
        float[] distance = new float[1];
        for (DistrictResultObject.DistrictResult district : new ArrayList<>(DISTRICTS)) {
            Location.distanceBetween(param.location.latitude, param.location.longitude,
                    district.location.latitude, district.location.longitude, distance);
            if (distance[0] < best) {
                best = distance[0];
                nearest = district;
            }
        }
        if (nearest == null) {
            mainHandler.post(() -> listener.onFailure(348, "no district for " + param.location.latitude + "," + param.location.longitude, null));
            return;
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
