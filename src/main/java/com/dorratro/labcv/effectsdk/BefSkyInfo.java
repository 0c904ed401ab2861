/*
 * Holds a boolean flag and a SkySegment.SkyMask, each reachable as a public field or through a
 * getter and setter pair.
 */
package com.dorratro.labcv.effectsdk;

public class BefSkyInfo {
    public boolean hasSky;
    public SkySegment.SkyMask skyMask;

    public boolean getHasSky() {
        return hasSky;
    }

    public SkySegment.SkyMask getSkyMask() {
        return skyMask;
    }

    public void setHasSky(boolean hasSky) {
        this.hasSky = hasSky;
    }

    public void setSkyMask(SkySegment.SkyMask skyMask) {
        this.skyMask = skyMask;
    }

    @Override
    public String toString() {
        // Only the flag is printed; the mask is left out of the text.
        return "BefSkyInfo{" + "hasSky=" + hasSky + '}';
    }
}
