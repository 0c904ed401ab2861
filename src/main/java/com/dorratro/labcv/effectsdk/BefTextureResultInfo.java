/*
 * Mutable holder for a width, a height and an integer destination texture id, each stored in a
 * public field and also reachable through a matching getter and setter.
 */
package com.dorratro.labcv.effectsdk;

public class BefTextureResultInfo {
    public int width;
    public int height;
    public int destTextureId;

    public int getDestTextureId() {
        return destTextureId;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public void setDestTextureId(int destTextureId) {
        this.destTextureId = destTextureId;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    @Override
    public String toString() {
        // The id is labelled "destTextureID = ", with different casing and spacing from the other
        // fields, so any code that parses this text must match that label exactly.
        return "BefTextureResultInfo{" +
                "width=" + width +
                ", height=" + height +
                ", destTextureID = "+destTextureId+
                '}';
    }
}
