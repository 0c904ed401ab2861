// Stands in for Tencent lbssearch's Geo2AddressResultObject (vendor SDK, not served on Maven Central).
package com.tencent.lbssearch.object.result;

import com.tencent.lbssearch.httpresponse.BaseObject;

/** A reverse geocoding reply. */
public class Geo2AddressResultObject extends BaseObject {
    public ReverseAddressResult result = new ReverseAddressResult();

    public static class ReverseAddressResult {
        public AdInfo ad_info = new AdInfo();
    }

    public static class AdInfo {
        public String name;
        public String city;
    }
}
