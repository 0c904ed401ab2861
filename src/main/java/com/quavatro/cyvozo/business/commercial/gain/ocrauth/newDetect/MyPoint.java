package com.quavatro.cyvozo.business.commercial.gain.ocrauth.newDetect;

/** A corner found by the native card detector, in preview pixels. */
public class MyPoint {
    public float x;
    public float y;
}
