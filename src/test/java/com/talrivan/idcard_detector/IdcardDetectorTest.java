package com.talrivan.idcard_detector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.talrivan.cupid.MainActivity;
import com.talrivan.cupid.flutter.FlutterEngineManager;
import com.talrivan.idcard_detector.myapplication.NewDetectActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import io.flutter.embedding.engine.dart.DartExecutor;

/**
 * Dart opens the ID-card capture screen. The screen needs the native card detector, which exists
 * only on a device: off-device the screen can't be made and Dart's call stays open.
 */
@RunWith(RobolectricTestRunner.class)
public class IdcardDetectorTest {

    @Test
    public void startDetectOpensTheCaptureScreenWhoseResultAnswersDartOnce() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        DartExecutor dart = FlutterEngineManager.getInstance().getFlutterEngine().getDartExecutor();
        DartExecutor.Reply reply = dart.invokeFromDart("idcard_detector", "startDetect", null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(reply.isPending());
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(NewDetectActivity.class.getName(), intent.getComponent().getClassName());

        try {
            Robolectric.buildActivity(NewDetectActivity.class, intent).setup();
            fail("libCardRegion is not on this machine");
        } catch (UnsatisfiedLinkError expected) {
            assertTrue(reply.isPending());
        }

        // What the screen hands over (the saved picture's path) answers Dart, once.
        DetectorManager.getInstance().executeResult("/cache/detect/detect_1.png");
        DetectorManager.getInstance().executeResult(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("/cache/detect/detect_1.png", reply.value());
    }
}
