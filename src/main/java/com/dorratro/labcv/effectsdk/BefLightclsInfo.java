/*
 * Plain data holder pairing an integer index with a float probability, exposed both as public
 * fields and through read-only getters, and printed by toString.
 */
package com.dorratro.labcv.effectsdk;

public class BefLightclsInfo {
    public int selectedIndex;
    public float prob;

    public BefLightclsInfo() {
    }

    public float getProb() {
        return prob;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    @Override
    public String toString() {
        return "BefLightclsInfo{" +
                "selectedIndex=" + selectedIndex +
                ", prob=" + prob +
                '}';
    }
}
