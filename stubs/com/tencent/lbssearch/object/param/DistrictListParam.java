// Stands in for Tencent lbssearch's DistrictListParam (vendor SDK, not served on Maven Central).
package com.tencent.lbssearch.object.param;

/** A request for the list of administrative districts. */
public class DistrictListParam {
}
