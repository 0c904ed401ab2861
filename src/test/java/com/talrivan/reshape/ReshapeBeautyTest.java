package com.talrivan.reshape;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bytedance.labcv.core.effect.EffectManager;
import com.talrivan.cupid.MainActivity;
import com.talrivan.cupid.flutter.FlutterEngineManager;
import com.talrivan.reshape.videofilter.ZegoBytedEffectsVideoProcess;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import im.zego.zegoexpress.ZegoExpressEngine;
import io.flutter.embedding.engine.dart.DartExecutor;

/** Dart's beauty settings over the Pigeon channels, as the RTC frames flow, against an engine that refuses its licence. */
@RunWith(RobolectricTestRunner.class)
public class ReshapeBeautyTest {
    private static final String PIGEON = "dev.flutter.pigeon.ReshapeBeauty.";

    private DartExecutor dart;

    private Map<?, ?> send(String method, Object... args) {
        DartExecutor.Reply reply = dart.sendFromDart(PIGEON + method, new ArrayList<>(Arrays.asList(args)));
        shadowOf(Looper.getMainLooper()).idle();
        return (Map<?, ?>) reply.value();
    }

    @Test
    public void withTheLicenceRefusedFramesPassUnprocessedAndSettingsChangeNothing() {
        Robolectric.buildActivity(MainActivity.class).setup();
        dart = FlutterEngineManager.getInstance().getFlutterEngine().getDartExecutor();
        ZegoExpressEngine rtc = ZegoExpressEngine.getEngine();

        assertTrue(send("setBeautyModelPath", "/data/model").containsKey("result"));
        send("enableExternalVideoFilterFactory", true);
        send("enableReshapeBeauty", true);
        send("setComposeNodes", new ArrayList<>(List.of("beauty_Android", "reshape")));
        // Before the resources are in, frames go out untouched.
        rtc.sendCustomVideoCaptureTextureData(5, 720, 1280, 1);
        assertEquals(5, rtc.publishedTexture);

        send("startBeauty");
        rtc.sendCustomVideoCaptureTextureData(6, 720, 1280, 2);
        shadowOf(Looper.getMainLooper()).idle();
        // The app reports the init as finished whatever the engine answered; the engine's init
        // refused the licence, so the frame goes out unprocessed.
        assertEquals("onEffectInitFinish", dart.drainOutgoing(PIGEON + "onEffectInitFinish").get(0).method);
        assertEquals(6, rtc.publishedTexture);

        send("updateComposerNodeIntensity", "reshape", "Internal_Deform_Eye", 0.0);
        send("updateFilterIntensity", 0.6);
        send("setFilter", "/filters/f1");
        rtc.sendCustomVideoCaptureTextureData(7, 720, 1280, 3);
        assertEquals(7, rtc.publishedTexture);
        EffectManager effects = ((ZegoBytedEffectsVideoProcess) rtc.processHandler).getEffectManager();
        assertTrue(effects.composeNodes.isEmpty());
        assertTrue(effects.intensities.isEmpty());
        assertEquals(0f, effects.filterIntensity, 0f);
        assertEquals("", effects.filter);

        Map<?, ?> error = (Map<?, ?>) send("updateFilterIntensity", "high").get("error");
        assertEquals("ClassCastException", error.get("code"));
        error = (Map<?, ?>) send("setComposeNodes", (Object) null).get("error");
        assertEquals("NullPointerException", error.get("code"));
    }
}
