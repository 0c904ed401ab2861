// Stand-in for libpag's PAGPlayer (Tencent PAG, native renderer). No frame is drawn: it keeps the
// composition and progress it is given, and flush reports whether there was a frame to draw.
package org.libpag;

public class PAGPlayer {
    private PAGSurface surface;
    private PAGFile composition;
    private double progress;

    public void setSurface(PAGSurface surface) {
        this.surface = surface;
    }

    public void setScaleMode(int scaleMode) {
    }

    public void setComposition(PAGFile composition) {
        this.composition = composition;
        progress = 0;
    }

    public void setProgress(double progress) {
        this.progress = Math.max(0, Math.min(1, progress));
    }

    public boolean flush() {
        return composition != null && surface != null && surface.surface != null;
    }

    public void release() {
        composition = null;
        surface = null;
    }
}
