package com.quavatro.cyvozo.business.commercial.gain.ocrauth.newDetect;

/**
 * What the native card detector finds in a frame: status 0 when a card is framed, whether it is
 * sure enough to crop, and the card's four corners.
 */
public class DetectInfo {
    public int status;
    public boolean confidence;
    public MyPoint[] points;
}
