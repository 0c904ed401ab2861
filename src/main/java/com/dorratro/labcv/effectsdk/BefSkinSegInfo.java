/*
 * Holds a byte mask together with a width and height, all as public fields that are read back
 * through getters with no setters.
 */
package com.dorratro.labcv.effectsdk;

public class BefSkinSegInfo {
    public byte mask[];
    public int width;
    public int height;

    public int getHeight() {
        return height;
    }

    public byte[] getMask() {
        return mask;
    }

    public int getWidth() {
        return width;
    }

    @Override
    public String toString() {
        // The mask must be set before calling this, since its length is read directly and a null
        // mask makes this throw.
        return String.format("l: %d w:%d, h:%d", mask.length, width, height);
    }
}
