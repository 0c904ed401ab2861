/*
 * Opens the first usable back-facing camera through the android.hardware.Camera API and configures
 * it. The configuration covers preview and picture size, frame rate, focus and NV21 preview
 * format, taken from the expected size and fps. It also rotates the preview to match the display.
 * The SurfaceView from getCameraSurfaceView drives the lifecycle: surface creation opens and
 * configures the camera, attaches the holder and starts preview before the caller's callback runs,
 * and surface destruction releases the camera. Each preview frame is passed to an optional
 * listener together with the chosen preview size.
 */
package com.talrivan.idcard_detector.myapplication;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import java.io.IOException;

public class MyCameraManager implements Camera.PreviewCallback {

    public static final String TAG = MyCameraManager.class.getSimpleName();

    public Context mContext;
    public Camera   mCamera;
    public SurfaceView mSurfaceView;
    public WindowManager mWindowManager;
    public SurfaceHolder mSurfaceHolder;
    public OnPreviewFrameListener mOnPreviewFrameListener;

    /**
     * Requested size used to pick the closest supported preview and picture sizes; defaults to the
     * display size in pixels and only takes effect if set before initCamera.
     */
    public int mExpectedPreviewWidth;
    public int mExpectedPreviewHeight;
    /**
     * Preview size actually chosen by setCameraParameters, in sensor orientation; zero until a
     * camera has been configured.
     */
    public int mPreviewWidth;
    public int mPreviewHeight;
    public int mFps;

    /**
     * Clockwise preview rotation in degrees last applied by setDisplayOrientation; isRotated reads
     * it.
     */
    public int mRotation = 0;
    /**
     * Index of the opened camera, used later to look up its mounting orientation.
     */
    public int mCurrentCamIndex = 0;
    public int mActivityRotation = 0;

    public interface OnPreviewFrameListener {
        void onPreviewFrame(byte[] yuvData, int width, int height);
    }

    public MyCameraManager(Context context, WindowManager windowManager) {
        mContext = context.getApplicationContext();
        mWindowManager = windowManager;
        init();
    }

    private void init() {
        mExpectedPreviewWidth = mContext.getResources().getDisplayMetrics().widthPixels;
        mExpectedPreviewHeight = mContext.getResources().getDisplayMetrics().heightPixels;
        // Default of 15 frames per second, which setFps can change before the camera is opened.
        mFps = 15;
    }

    /**
     * Tries each back-facing camera in index order and keeps the first that opens, recording its
     * index. An open that throws moves on to the next candidate, and if none opens a
     * RuntimeException is thrown, so callers never receive null.
     */
    private Camera openFacingBackCamera() {
        Camera cam = null;
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        int cameraCount = Camera.getNumberOfCameras();
        for (int camIdx = 0; camIdx < cameraCount; camIdx++) {
            Camera.getCameraInfo(camIdx, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                try {
                    cam = Camera.open(camIdx);
                    if (cam != null) {
                        mCurrentCamIndex = camIdx;
                        break;
                    }
                } catch (RuntimeException e) {
                    // try the next back-facing camera
                }
            }
        }

        if (cam == null) {
            throw new RuntimeException("Failed to open camera.");
        }

        return cam;
    }

    private void setCameraParameters() {
        Camera.Parameters params = mCamera.getParameters();
        // The Camera API expresses fps ranges in thousandths of a frame per second, so 15 fps
        // becomes 15000.
        int desiredFps = mFps * 1000;
        int[] range = CameraEnumerationAndroid.getFramerateRange(params, desiredFps);
        Camera.Size previewSize = CameraEnumerationAndroid.getClosestSupportedSize(
                params.getSupportedPreviewSizes(), mExpectedPreviewWidth, mExpectedPreviewHeight);

        mPreviewWidth = previewSize.width;
        mPreviewHeight = previewSize.height;

        CameraEnumerationAndroid.CaptureFormat captureFormat
                = new CameraEnumerationAndroid.CaptureFormat(previewSize.width, previewSize.height, range[0], range[1]);

        if (params.isVideoStabilizationSupported()) {
            params.setVideoStabilization(true);
        }
        // A range is applied only when its maximum is positive; otherwise the camera keeps its
        // default fps range.
        if (captureFormat.maxFramerate > 0) {
            params.setPreviewFpsRange(captureFormat.minFramerate, captureFormat.maxFramerate);
        }
        params.setPreviewSize(captureFormat.width, captureFormat.height);
        // NV21 is the YUV layout that onPreviewFrame then hands to the listener.
        params.setPreviewFormat(ImageFormat.NV21);

        Camera.Size pictureSize = CameraEnumerationAndroid.getClosestSupportedSize(
                params.getSupportedPictureSizes(), mExpectedPreviewWidth, mExpectedPreviewHeight);
        params.setPictureSize(pictureSize.width, pictureSize.height);
        if (params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
        }
        // All changes go to the camera in this one call; a setting the device rejects makes it
        // throw, which propagates out of initCamera.
        mCamera.setParameters(params);
    }

    /**
     * Torch mode keeps the flash lit continuously during preview; nothing happens while no camera
     * is open.
     */
    public void enableFlash(boolean bEnable) {
        if (mCamera != null) {
            Camera.Parameters parameters = mCamera.getParameters();
            if (bEnable) {
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            } else {
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            }
            mCamera.setParameters(parameters);
        }
    }

    /**
     * Creates the view only once; later calls return the same view and their callback argument is
     * not used. The wrapper opens the camera before forwarding surfaceCreated, so the caller's
     * callback can already read preview size and rotation.
     */
    public SurfaceView getCameraSurfaceView(final SurfaceHolder.Callback callback) {
        if (mSurfaceView == null) {
            mSurfaceView = new SurfaceView(mContext);
            mSurfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
                @Override
                public void surfaceCreated(SurfaceHolder holder) {
                    initCamera();
                    setPreviewDisplay(holder);
                    startPreview();
                    callback.surfaceCreated(holder);
                }

                @Override
                public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                    callback.surfaceChanged(holder, format, width, height);
                }

                @Override
                public void surfaceDestroyed(SurfaceHolder holder) {
                    // The camera is released before the caller's surfaceDestroyed runs, so it is
                    // no longer open there.
                    release();
                    callback.surfaceDestroyed(holder);
                }
            });
        }
        return mSurfaceView;
    }

    public int getPreviewHeight() {
        return mPreviewHeight;
    }

    public int getPreviewWidth() {
        return mPreviewWidth;
    }

    /**
     * Order matters: the callback and parameters need an open camera, and setDisplayOrientation
     * uses the index recorded while opening.
     */
    public void initCamera() {
        mCamera = openFacingBackCamera();
        mCamera.setPreviewCallback(this);
        setCameraParameters();
        setDisplayOrientation();
    }

    public boolean isRotated() {
        return mRotation == 90 || mRotation == 270;
    }

    @Override
    public void onPreviewFrame(byte[] yuvData, Camera camera) {
        if (mOnPreviewFrameListener != null) {
            mOnPreviewFrameListener.onPreviewFrame(yuvData, mPreviewWidth, mPreviewHeight);
        }
    }

    /**
     * The callback is cleared before stopping so no further frame reaches the listener; mCamera
     * must be non-null, so this is valid only after initCamera.
     */
    public void release() {
        mCamera.setPreviewCallback(null);
        mCamera.stopPreview();
        mCamera.release();
        mCamera = null;
    }

    /**
     * Combines the display rotation with the camera's mounting orientation. A back camera at 90
     * with the display at 90 gives (90 - 90 + 360) % 360 = 0. A front camera at 270 with the
     * display at 0 gives 270, then (360 - 270) % 360 = 90, compensating for the front camera's
     * mirrored preview.
     */
    public void setDisplayOrientation() {
        if (mCamera == null) {
            return;
        }
        // Any exception in this block is swallowed, leaving mRotation at its previous value and
        // the preview orientation unchanged.
        try {
            mActivityRotation = mWindowManager.getDefaultDisplay().getRotation();
            int degrees = 0;
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            Camera.getCameraInfo(mCurrentCamIndex, cameraInfo);
            switch (mActivityRotation) {
                case Surface.ROTATION_0:
                    degrees = 0;
                    break;
                case Surface.ROTATION_90:
                    degrees = 90;
                    break;
                case Surface.ROTATION_180:
                    degrees = 180;
                    break;
                case Surface.ROTATION_270:
                    degrees = 270;
                    break;
            }

            int result;
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                result = (cameraInfo.orientation + degrees) % 360;
                result = (360 - result) % 360;
            } else {
                result = (cameraInfo.orientation - degrees + 360) % 360;
            }
            mRotation = result;
            mCamera.setDisplayOrientation(result);
        } catch (Exception e) {
        }
    }

    public void setExpectedPreviewSize(int width, int height) {
        mExpectedPreviewWidth = width;
        mExpectedPreviewHeight = height;
    }

    public void setFps(int fps) {
        mFps = fps;
    }

    public void setOnPreviewFrameListener(OnPreviewFrameListener listener) {
        mOnPreviewFrameListener = listener;
    }

    /**
     * Remembers the holder and attaches it to the camera; an IOException is only printed and the
     * method returns normally.
     */
    public void setPreviewDisplay(SurfaceHolder holder) {
        if (mCamera == null) {
            return;
        }
        try {
            mSurfaceHolder = holder;
            mCamera.setPreviewDisplay(holder);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Both preview calls do nothing while no camera is open.
     */
    public void startPreview() {
        if (mCamera != null) {
            mCamera.startPreview();
        }
    }

    public void stopPreview() {
        if (mCamera != null) {
            mCamera.stopPreview();
        }
    }
}
