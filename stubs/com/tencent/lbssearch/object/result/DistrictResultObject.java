// Stands in for Tencent lbssearch's DistrictResultObject (vendor SDK, not served on Maven Central).
package com.tencent.lbssearch.object.result;

import com.tencent.lbssearch.httpresponse.BaseObject;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/** Administrative districts, one list per level. */
public class DistrictResultObject extends BaseObject {
    public List<List<DistrictResult>> result = new ArrayList<>();

    public static class DistrictResult {
        public String id;
        public String name;
        public String fullname;
        public LatLng location;
    }
}
