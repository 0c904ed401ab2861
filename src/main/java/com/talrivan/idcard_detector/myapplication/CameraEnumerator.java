/*
 * Lists preview capture formats for every camera through the legacy Camera API and caches them.
 * The first getSupportedFormats call opens each camera in turn, reads its preview sizes and
 * highest fps range, and stores one list per camera index. Later calls read the cache.
 */
package com.talrivan.idcard_detector.myapplication;

import android.hardware.Camera;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;

public class CameraEnumerator implements CameraEnumerationAndroid.Enumerator {
    public static final String TAG = "CameraEnumerator";
    public List<List<CameraEnumerationAndroid.CaptureFormat>> cachedSupportedFormats;

    private List<CameraEnumerationAndroid.CaptureFormat> enumerateFormats(int cameraId) {
        long startTimeMs = SystemClock.elapsedRealtime();
        Camera camera = null;

        Camera.Parameters info;
        try {
            // Opening fails when the camera is busy or absent, which gives an empty list for that
            // index; the camera is released in finally, so sizes are read afterwards from the
            // Parameters object.
            camera = Camera.open(cameraId);
            info = camera.getParameters();
        } catch (RuntimeException e) {
            return new ArrayList<>();
        } finally {
            if (camera != null) {
                camera.release();
            }

        }

        List<CameraEnumerationAndroid.CaptureFormat> result = new ArrayList<>();

        try {
            int minFps = 0;
            int maxFps = 0;
            List listFpsRange = info.getSupportedPreviewFpsRange();
            if (listFpsRange != null) {
                // use the last (highest) supported fps range
                int[] range = (int[])listFpsRange.get(listFpsRange.size() - 1);
                minFps = range[0];
                maxFps = range[1];
            }

            for(Camera.Size size : info.getSupportedPreviewSizes()) {
                // Every size shares one fps range, so with ranges [15000,15000] and [30000,30000]
                // each format gets 30000/30000, and without ranges both stay 0.
                result.add(new CameraEnumerationAndroid.CaptureFormat(size.width, size.height, minFps, maxFps));
            }
        } catch (Exception e) {
        }

        long endTimeMs = SystemClock.elapsedRealtime();
        return result;
    }

    @Override
    public List<CameraEnumerationAndroid.CaptureFormat> getSupportedFormats(int cameraId) {
        synchronized(this) {
            if (this.cachedSupportedFormats == null) {
                this.cachedSupportedFormats = new ArrayList<>();

                for(int i = 0; i < CameraEnumerationAndroid.getDeviceCount(); ++i) {
                    this.cachedSupportedFormats.add(enumerateFormats(i));
                }
            }
        }

        // Read outside the lock, and a cameraId outside 0 to count-1 throws
        // IndexOutOfBoundsException.
        return this.cachedSupportedFormats.get(cameraId);
    }
}
