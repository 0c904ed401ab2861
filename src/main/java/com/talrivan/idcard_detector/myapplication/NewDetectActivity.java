/*
 * Full-screen camera screen that runs a native detector over each preview frame to find a
 * four-cornered region and reports a saved image of it. Once camera permission is granted, the
 * camera view is added to a container. When its surface exists, an outline overlay and a black
 * image view are sized to the preview's on-screen aspect ratio. Each frame goes through
 * CardRegion: an unconfident result draws the corners in white or red. A confident one stops
 * preview, saves the returned bitmap to the cache directory and hands its path to DetectorManager
 * before finishing. The back button reports null instead.
 */
package com.talrivan.idcard_detector.myapplication;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.talrivan.idcard_detector.DetectorManager;
import com.talrivan.idcard_detector.R;
import com.quavatro.cyvozo.business.commercial.gain.ocrauth.newDetect.CardRegion;
import com.quavatro.cyvozo.business.commercial.gain.ocrauth.newDetect.DetectInfo;
import com.quavatro.cyvozo.business.commercial.gain.ocrauth.newDetect.MyPoint;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import android.app.AlertDialog;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class NewDetectActivity extends Activity implements MyCameraManager.OnPreviewFrameListener, View.OnClickListener {

    static {
        // The native library has to be loaded before any CardRegion call, so it is loaded when the
        // class is first used.
        System.loadLibrary("CardRegion");
    }

    /**
     * Set by initView so the overlay views are added only once, even if the surface is created
     * again.
     */
    public boolean mIsViewInied;
    public RectView mRectView;
    public ImageView mImageView;
    /**
     * Gate for delivering a result: cleared when a result is handed off or the surface is
     * destroyed, so a confident frame arriving after that is ignored.
     */
    public boolean mIsHandleDetectedArea = true;

    public SurfaceView mCameraSurfaceView;
    public RelativeLayout mCameraViewContainer;
    public MyCameraManager mMyCameraManager;

    public int CODE_FOR_CAMERA_PERMISSION = 100;

    public boolean isFlashEnable = false;

    /**
     * Posting waits until the container has been laid out, so its width and height are real
     * values. The camera itself opens only when the added SurfaceView's surface is created, and
     * startPreview here acts only if a camera is already open.
     */
    private void initCamera() {
        mCameraViewContainer.post(new Runnable() {
            @Override
            public void run() {
                mMyCameraManager.setExpectedPreviewSize(mCameraViewContainer.getHeight(), mCameraViewContainer.getWidth());
                mCameraSurfaceView = mMyCameraManager.getCameraSurfaceView(new SurfaceHolder.Callback() {
                    @Override
                    public void surfaceCreated(SurfaceHolder holder) {
                        initView();
                        // Re-enables result handling each time a surface is created, since
                        // surfaceDestroyed turns it off.
                        mIsHandleDetectedArea = true;
                    }

                    @Override
                    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                    }

                    @Override
                    public void surfaceDestroyed(SurfaceHolder holder) {
                        mIsHandleDetectedArea = false;
                        mImageView.setVisibility(View.GONE);
                        if (mRectView != null) {
                            // Replaces the overlay's drawn data with a one-element zero array once
                            // the surface is gone.
                            mRectView.updateDrawData(new int[1]);
                        }
                    }
                });
                mCameraViewContainer.addView(mCameraSurfaceView, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                mMyCameraManager.startPreview();
            }
        });
    }

    /**
     * Runs after the manager has opened and configured the camera, so preview size and rotation
     * are known. The preview fills the screen width, and its height keeps the on-screen aspect
     * ratio. For example, a 1920x1080 preview rotated 90 degrees on a 1080-pixel-wide screen gives
     * 1080 / 1080 * 1920 = 1920 pixels. The overlay and the image view are stacked over the camera
     * view at that same size.
     */
    private void initView() {
        if (mIsViewInied) {
            return;
        }
        mIsViewInied = true;

        int previewContainerWidth = this.getResources().getDisplayMetrics().widthPixels;
        int realPreviewWidth = mMyCameraManager.isRotated() ? mMyCameraManager.getPreviewHeight() : mMyCameraManager.getPreviewWidth();
        int realPreviewHeight = mMyCameraManager.isRotated() ? mMyCameraManager.getPreviewWidth() : mMyCameraManager.getPreviewHeight();
        int previewContainerHeight = (int) ((float) previewContainerWidth / realPreviewWidth * realPreviewHeight);
        ViewGroup.LayoutParams layoutParams = mCameraSurfaceView.getLayoutParams();
        layoutParams.width = previewContainerWidth;
        layoutParams.height = previewContainerHeight;
        mCameraSurfaceView.setLayoutParams(layoutParams);

        mRectView = new RectView(this);
        mCameraViewContainer.addView(mRectView, new ViewGroup.LayoutParams(previewContainerWidth, previewContainerHeight));

        mImageView = new ImageView(this);
        mImageView.setVisibility(View.GONE);
        mImageView.setBackgroundColor(Color.parseColor("#000000"));
        mCameraViewContainer.addView(mImageView, new ViewGroup.LayoutParams(previewContainerWidth, previewContainerHeight));

    }

    /**
     * Writes the bitmap as PNG into a detect folder in the app cache, named with the current time
     * in milliseconds, and returns its absolute path. A null bitmap or an IOException yields an
     * empty string.
     */
    private String saveBitmapToLocal(Bitmap bitmap) {
        if (bitmap == null) {
            return "";
        }
        String parentPath = getCacheDir().getPath() + "/detect/";
        File parentFile = new File(parentPath);
        if (!parentFile.exists()) {
            parentFile.mkdirs();
        }
        File bitmapFile = new File(parentFile, "detect_" + System.currentTimeMillis() + ".png");
        FileOutputStream bitmapFileOutputStream = null;
        try {
            bitmapFileOutputStream = new FileOutputStream(bitmapFile);
            bitmap.compress(Bitmap.CompressFormat.PNG, 80, bitmapFileOutputStream);
            bitmapFileOutputStream.flush();
            bitmapFileOutputStream.close();
            return bitmapFile.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bitmapFileOutputStream != null) {
                try {
                    bitmapFileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return "";
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            // Leaving by the back button reports a null result to DetectorManager before closing.
            DetectorManager.getInstance().executeResult(null);
            finish();
        } else if (v.getId() == R.id.iv_flash) {
            // Asks for the opposite torch state, then flips the local flag to match the request.
            mMyCameraManager.enableFlash(!isFlashEnable);
            isFlashEnable = !isFlashEnable;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is added, so this precedes
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        // From Lollipop on, the layout extends behind the status and navigation bars, and the
        // status bar is drawn transparent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            int vis = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            window.getDecorView().setSystemUiVisibility(vis);
            window.setStatusBarColor(Color.TRANSPARENT);
        }

        setContentView(R.layout.new_detect_layout);

        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.iv_flash).setOnClickListener(this);

        mCameraViewContainer = findViewById(R.id.cameraViewContainer);
        mMyCameraManager = new MyCameraManager(this, getWindowManager());
        mMyCameraManager.setOnPreviewFrameListener(this);
        mMyCameraManager.setFps(15);

        // The camera is set up at once only when permission is already held; otherwise setup waits
        // for onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this.getApplication(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            initCamera();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, CODE_FOR_CAMERA_PERMISSION);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees the native detector's state when the screen is destroyed.
        CardRegion.release();
    }

    @Override
    public void onPreviewFrame(byte[] yuvData, int width, int height) {
        // Frames are dropped until initView has created the overlay and image views.
        if (mRectView == null) {
            return;
        }
        if (mImageView == null) {
            return;
        }
        // The detector is set up with fixed parameters before every frame and then run on the NV21
        // buffer, receiving the preview height and width.
        CardRegion.init(90, 0, 500, 300, 2);
        DetectInfo detectInfo = CardRegion.detect(yuvData, height, width);

        if (detectInfo == null) {
            mRectView.updateDrawData(null);
            return;
        }

        // Status 0 with confidence means a final result. Status 0 without confidence draws a white
        // outline, and any other status a red one.
        if (detectInfo.status == 0) {
            if (detectInfo.confidence) {
                mRectView.updateDrawData(null);
                // The detector returns the result image as encoded bytes; if they are null or fail
                // to decode, the frame is dropped and the screen stays open.
                byte[] bmpImgData = CardRegion.getPicBMP();
                if (bmpImgData == null) {
                    return;
                }
                Bitmap bitmap = BitmapFactory.decodeByteArray(bmpImgData, 0, bmpImgData.length);
                if (bitmap != null && mIsHandleDetectedArea) {
                    // The flag is cleared first so frames already queued cannot deliver a second
                    // result. Then preview stops and the saved path is handed off, which is empty
                    // if saving failed.
                    mIsHandleDetectedArea = false;
                    if (mMyCameraManager != null) {
                        mMyCameraManager.stopPreview();
                    }
                    DetectorManager.getInstance().executeResult(saveBitmapToLocal(bitmap));
                    finish();
                }
                return;
            }
            mRectView.setPaintColor(Color.parseColor("#ffffff"));
        } else {
            mRectView.setPaintColor(Color.parseColor("#ff0000"));
        }

        // Exactly four corners are flattened into x0, y0 ... x3, y3, each truncated toward zero,
        // so (10.7, 20.2) becomes 10, 20. Any other count keeps the previous outline data,
        // although its color has already been changed.
        MyPoint[] pointArray = detectInfo.points;
        if (pointArray != null && pointArray.length == 4) {
            int[] resultArray = new int[8];
            int index = -1;
            for (int i = 0; i < 4; i++) {
                MyPoint item = pointArray[i];
                resultArray[++index] = (int) item.x;
                resultArray[++index] = (int) item.y;
            }
            mRectView.updateDrawData(resultArray);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == CODE_FOR_CAMERA_PERMISSION) {
            // Granted only when a result exists and its first entry, the camera permission, is
            // granted.
            boolean permissionOK = (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
            if (permissionOK) {
                initCamera();
            } else {
                // When a rationale should be shown, a dialog explains the need and OK asks again.
                // Otherwise nothing more happens and the screen stays without a camera view.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage("需要摄像头权限").setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(NewDetectActivity.this, new String[]{Manifest.permission.CAMERA}, CODE_FOR_CAMERA_PERMISSION);
                        }
                    }).setNegativeButton("Cancel", null).create().show();
                }
            }
        }
    }
}
