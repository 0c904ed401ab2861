/*
 * Pairs a district search result with a distance and orders instances by that distance, so sorting
 * a list of them puts nearer results first.
 */
package lanvitor.tencent_map;

import com.tencent.lbssearch.object.result.DistrictResultObject;

public class DistanceBean implements  Comparable<DistanceBean>{


    public DistanceBean(double distance, DistrictResultObject.DistrictResult districtResult) {
        this.distance = distance;
        this.result = districtResult;
    }

    /**
     * Sort key read by compareTo.
     */
    public  double distance;

    public  DistrictResultObject.DistrictResult result;

    /**
     * Orders nearer results first; a tie returns 0, and any smaller distance returns -1.
     */
    @Override
    public int compareTo(DistanceBean distanceBean) {
        // A NaN distance fails both tests and so compares equal to every value.
        if(this.distance > distanceBean.distance) {
            return 1;
        }
        else if(this.distance < distanceBean.distance) {
            return -1;
        }
        return 0;
    }
}
