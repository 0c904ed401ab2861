package com.talrivan.cupid;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;

import com.talrivan.cupid.flutter.FlutterEngineManager;
import com.talrivan.logger.LoggerPlugin;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import im.zego.zego_express_engine.ZGFlutterVideoFrameParam;
import im.zego.zego_express_engine.ZegoMediaPlayerVideoManager;
import im.zego.zegoexpress.ZegoExpressEngine;
import io.flutter.embedding.engine.dart.DartExecutor;

/** The plugins behind vendor SDKs, called as Dart calls them on the app's engine. */
@RunWith(RobolectricTestRunner.class)
public class VendorPluginsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private MainActivity activity;
    private DartExecutor dart;

    @Before
    public void startMain() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        dart = FlutterEngineManager.getInstance().getFlutterEngine().getDartExecutor();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A Dart argument map from key, value pairs (a mutable HashMap, as the codec hands one over). */
    public static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    private DartExecutor.Reply call(String channel, String method, Object args) {
        DartExecutor.Reply reply = dart.invokeFromDart(channel, method, args);
        idle();
        return reply;
    }

    @Test
    public void loggerWritesDartLinesThroughTheRecorderInOrder() throws Exception {
        assertEquals("Android " + Build.VERSION.RELEASE, call("logger", "getPlatformVersion", null).value());
        call("logger", "log", map("level", LoggerPlugin.LEVEL_WARN, "log", "first"));
        call("logger", "log", map("log", "second"));
        call("logger", "log", map("level", 9, "log", "dropped"));
        call("logger", "log", map("level", LoggerPlugin.LEVEL_ERROR, "log", "third"));
        // The recorder writes on its own thread.
        LocalServer.await(() -> ShadowLog.getLogsForTag(LoggerPlugin.CUPID_FLUTTER_TAG).size() >= 3);
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(LoggerPlugin.CUPID_FLUTTER_TAG);
        assertEquals(3, logs.size());
        assertEquals("first", logs.get(0).msg);
        assertEquals(android.util.Log.WARN, logs.get(0).type);
        assertEquals("second", logs.get(1).msg);
        assertEquals(android.util.Log.DEBUG, logs.get(1).type);
        assertEquals("third", logs.get(2).msg);
    }

    @Test
    public void verifyIdChecksLengthDateAndCheckCharacter() {
        assertEquals(true, call("talrivan_faceverify", "verifyId", map("id", "11010519491231002X")).value());
        assertEquals(true, call("talrivan_faceverify", "verifyId", map("id", "11010519491231002x")).value());
        assertEquals(true, call("talrivan_faceverify", "verifyId", map("id", "440304199001011233")).value());
        assertEquals(false, call("talrivan_faceverify", "verifyId", map("id", "440304199001011234")).value());
        // Right check character, but 30 February and a birth in the future.
        assertEquals(false, call("talrivan_faceverify", "verifyId", map("id", "110105194902300020")).value());
        assertEquals(false, call("talrivan_faceverify", "verifyId", map("id", "110105300001010022")).value());
        assertEquals(false, call("talrivan_faceverify", "verifyId", map("id", "11010519491231002")).value());
        assertEquals(false, call("talrivan_faceverify", "verifyId", map("id", "")).value());
    }

    private static Map<String, Object> faceArgs(String sign) {
        return map("faceId", "f1", "userName", "n", "idType", "01", "idNo", "11010519491231002X", "orderNo", "o7",
                "appId", "a", "version", "1.0.0", "nonce", "n1", "userId", "u", "sign", sign, "mode", 1,
                "keyLicence", "k", "compareType", "idCard");
    }

    @Test
    public void cloudFaceServiceRepliesWithTheSdkLoginFailure() {
        // Complete input reaches the licence check, which the SDK refuses: the flow never starts.
        DartExecutor.Reply licence = call("talrivan_faceverify", "openCloudFaceService", faceArgs("s1"));
        assertEquals("12001", licence.errorCode());
        assertEquals("licence 校验未通过", licence.errorMessage());

        DartExecutor.Reply login = call("talrivan_faceverify", "openCloudFaceService", faceArgs(""));
        assertEquals("11000", login.errorCode());
    }

    @Test
    public void channelIdsAnswerFromThePackage() throws Exception {
        // The test package carries no VasDolly block, so the default channel answers.
        assertEquals("TG000017151", call("flutter_vas_dolly", "getChannel", null).value());
        assertEquals("Android " + Build.VERSION.RELEASE, call("flutter_vas_dolly", "getPlatformVersion", null).value());
        assertEquals(Environment.getExternalStorageDirectory().getPath(),
                call("flutter_vas_dolly", "getExternalStorageRootDirectory", null).value());
        // Hume reads the channel from the installed APK's zip comment.
        ApplicationInfo app = RuntimeEnvironment.getApplication().getApplicationInfo();
        app.sourceDir = apk(folder.newFile("hume.apk"), "hume_channel=hm_store");
        assertEquals("hm_store", call("com.talrivan.cupid/hume", "getChannel", null).value());
        app.sourceDir = apk(folder.newFile("plain.apk"), null);
        DartExecutor.Reply hume = call("com.talrivan.cupid/hume", "getChannel", null);
        assertTrue(hume.isSuccess());
        assertEquals(null, hume.value());
        // Off a Huawei device the market answers with an error.
        assertEquals("-1", call("com.talrivan.cupid/huawei_market_channel", "getMarketTrackId", null).errorCode());
    }

    /** An APK-shaped zip with one entry and the given comment; answers its path. */
    private static String apk(File file, String comment) throws Exception {
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            zip.closeEntry();
            zip.setComment(comment);
        }
        return file.getPath();
    }

    @Test
    public void ktvHandsMediaPlayerFramesToTheCustomCapture() throws Exception {
        assertTrue(call("cupid_ktv_plugin", "initVideoHandler", null).isSuccess());
        byte[] pixels = new byte[4 * 4 * 4];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = (byte) i;
        }
        ZGFlutterVideoFrameParam param = new ZGFlutterVideoFrameParam();
        param.width = 4;
        param.height = 4;
        param.strides[0] = 16;
        ZegoMediaPlayerVideoManager.getInstance().onVideoFrame(0, new ByteBuffer[]{ByteBuffer.wrap(pixels)},
                new int[]{pixels.length}, param, new JSONObject());
        assertArrayEquals(pixels, ZegoExpressEngine.getEngine().publishedFrame);
    }
}
