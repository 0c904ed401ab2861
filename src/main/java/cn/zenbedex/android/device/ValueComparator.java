/*
 * Orders keys by descending count from DeviceModelUtil.getCounts, so sorting puts the highest
 * counts first.
 */
package cn.zenbedex.android.device;

import java.util.Comparator;

public final class ValueComparator implements Comparator {

    @Override
    public int compare(Object a, Object b) {
        // For counts 2 and 5 this returns 1, placing the key with 5 first.
        if ((int) DeviceModelUtil.getCounts().get(a) < (int) DeviceModelUtil.getCounts().get(b))
            return 1;
        else if ((int) DeviceModelUtil.getCounts().get(a) == (int) DeviceModelUtil.getCounts().get(b))
            return 0;
        else
            return -1;
    }

}
