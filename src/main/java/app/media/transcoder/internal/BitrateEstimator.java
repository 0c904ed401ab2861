/*
 * Gives rough bitrate guesses from frame size, for example 1280x720 gives 16*921600*0.75 =
 * 11,059,200.
 */
package app.media.transcoder.internal;

public class BitrateEstimator {
    // Coefficient applied to the pixel-based bitrate estimate.
    private final static double FRAME_RATE_ESTIMATOR = 0.75;

    public static long estimateBitrateByPixels(int width, int height) {
        return (long) ((long) 16 * height * width * FRAME_RATE_ESTIMATOR);
    }

    public static long estimateBitrateByPixelsAndRate(int width, int height, int frameRate) {
        // The product is computed in float.
        return (long) (width * 0.14F * height * frameRate);
    }
}
