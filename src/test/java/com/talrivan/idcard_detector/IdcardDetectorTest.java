package com.talrivan.idcard_detector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;

import com.talrivan.cupid.MainActivity;
import com.talrivan.cupid.flutter.FlutterEngineManager;
import com.talrivan.idcard_detector.myapplication.NewDetectActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

import java.util.Arrays;

import io.flutter.embedding.engine.dart.DartExecutor;

/**
 * Dart opens the ID-card capture screen; the test plays the back camera. A frame with no card
 * answers nothing; a bright card on a dark background is detected and its saved picture's path
 * answers Dart, once.
 */
@RunWith(RobolectricTestRunner.class)
public class IdcardDetectorTest {

    @Test
    public void startDetectOpensTheCaptureScreenWhoseDetectedCardAnswersDartOnce() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        DartExecutor dart = FlutterEngineManager.getInstance().getFlutterEngine().getDartExecutor();
        DartExecutor.Reply reply = dart.invokeFromDart("idcard_detector", "startDetect", null);
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(NewDetectActivity.class.getName(), intent.getComponent().getClassName());
        NewDetectActivity screen = Robolectric.buildActivity(NewDetectActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // The preview's surface appears: the camera opens and sends NV21 frames.
        SurfaceHolder holder = screen.mCameraSurfaceView.getHolder();
        for (SurfaceHolder.Callback callback : shadowOf(screen.mCameraSurfaceView).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        ShadowCamera camera = shadowOf(screen.mMyCameraManager.mCamera);
        Camera.Size size = screen.mMyCameraManager.mCamera.getParameters().getPreviewSize();
        camera.invokePreviewCallback(frame(size.width, size.height, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(reply.isPending());

        // An ID card (85.6 x 54 mm) across three quarters of the frame's width.
        int cardWidth = size.width * 3 / 4;
        int cardHeight = cardWidth * 54 / 86;
        camera.invokePreviewCallback(frame(size.width, size.height, cardWidth));
        // Frames arrive until the preview stops; a second answer to Dart would throw.
        camera.invokePreviewCallback(frame(size.width, size.height, cardWidth));
        shadowOf(Looper.getMainLooper()).idle();
        String path = (String) reply.value();
        assertTrue(path.startsWith(screen.getCacheDir().getPath() + "/detect/"));
        assertTrue(screen.isFinishing());
        // The picture is the card, upright on the portrait screen.
        Bitmap picture = BitmapFactory.decodeFile(path);
        assertEquals(cardHeight, picture.getWidth());
        assertEquals(cardWidth, picture.getHeight());
    }

    /** A dark NV21 frame with a bright card of the given width (none when 0) in its middle. */
    private static byte[] frame(int width, int height, int cardWidth) {
        byte[] nv21 = new byte[width * height * 3 / 2];
        Arrays.fill(nv21, 0, width * height, (byte) 24);
        Arrays.fill(nv21, width * height, nv21.length, (byte) 128);
        int cardHeight = cardWidth * 54 / 86;
        for (int y = (height - cardHeight) / 2; y < (height + cardHeight) / 2; y++) {
            Arrays.fill(nv21, y * width + (width - cardWidth) / 2, y * width + (width + cardWidth) / 2, (byte) 230);
        }
        return nv21;
    }
}
