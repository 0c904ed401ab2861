package com.talrivan.idcard_detector.myapplication;

import android.hardware.Camera;

import java.util.List;

/**
 * Camera formats and the choice of the preview size and frame rate closest to what is wanted.
 */
public class CameraEnumerationAndroid {

    public interface Enumerator {
        List<CaptureFormat> getSupportedFormats(int cameraId);
    }

    /** A preview size with its frame-rate range (frames per second times 1000). */
    public static class CaptureFormat {
        public final int width;
        public final int height;
        public final int minFramerate;
        public final int maxFramerate;

        public CaptureFormat(int width, int height, int minFramerate, int maxFramerate) {
            this.width = width;
            this.height = height;
            this.minFramerate = minFramerate;
            this.maxFramerate = maxFramerate;
        }
    }

    public static int getDeviceCount() {
        return Camera.getNumberOfCameras();
    }

    /** The supported range nearest to a fixed rate of framerate; {0, 0} when none is listed. */
    public static int[] getFramerateRange(Camera.Parameters parameters, int framerate) {
        List<int[]> ranges = parameters.getSupportedPreviewFpsRange();
        int[] best = {0, 0};
        int bestDistance = Integer.MAX_VALUE;
        if (ranges == null) {
            return best;
        }
        for (int[] range : ranges) {
            int distance = Math.abs(range[0] - framerate) + Math.abs(range[1] - framerate);
            if (distance < bestDistance) {
                bestDistance = distance;
                best = range;
            }
        }
        return best;
    }

    /** The supported size nearest to width x height. */
    public static Camera.Size getClosestSupportedSize(List<Camera.Size> sizes, int width, int height) {
        Camera.Size best = null;
        int bestDistance = Integer.MAX_VALUE;
        for (Camera.Size size : sizes) {
            int distance = Math.abs(size.width - width) + Math.abs(size.height - height);
            if (distance < bestDistance) {
                bestDistance = distance;
                best = size;
            }
        }
        return best;
    }
}
