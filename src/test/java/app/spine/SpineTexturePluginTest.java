package app.spine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.talrivan.cupid.LocalServer;
import com.talrivan.cupid.MainActivity;
import com.talrivan.cupid.flutter.FlutterEngineManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import io.flutter.embedding.engine.dart.DartExecutor;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

/** Spine gift bundles downloaded from a server on 127.0.0.1 and played into a Flutter texture. */
@RunWith(RobolectricTestRunner.class)
public class SpineTexturePluginTest {
    private static final String CHANNEL = "spine.texture";
    private static final String CONFIG = "{\"param\":[{\"texHead\":[{\"id\":\"h_1\",\"boneName\":\"bone_1\","
            + "\"spineName\":\"gift\",\"frame\":{\"w\":\"80\",\"h\":\"80\"}}]}]}";

    private MockWebServer server;
    private DartExecutor dart;

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    private static byte[] zip(String... namesAndTexts) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (int i = 0; i < namesAndTexts.length; i += 2) {
                zip.putNextEntry(new ZipEntry(namesAndTexts[i]));
                zip.write(namesAndTexts[i + 1].getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    private Map<String, Object> args(int id, String url) {
        Map<String, Object> args = new HashMap<>();
        args.put("id", id);
        args.put("url", url);
        args.put("sender_avatar_byte", new byte[]{1});
        args.put("receiver_avatar_byte", new byte[]{2});
        return args;
    }

    /** Runs the looper (and its clock) until Dart is told that an animation is complete. */
    private Map<?, ?> awaitComplete() throws Exception {
        for (int i = 0; i < 200; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            for (DartExecutor.Outgoing out : dart.drainOutgoing(CHANNEL)) {
                if ("animationDidComplete".equals(out.method)) {
                    return (Map<?, ?>) out.arguments;
                }
            }
        }
        throw new AssertionError("no animationDidComplete");
    }

    /** MainActivity starts, and Dart creates a texture view: its id. */
    private int startAndCreate() {
        Robolectric.buildActivity(MainActivity.class).setup();
        dart = FlutterEngineManager.getInstance().getFlutterEngine().getDartExecutor();
        return ((Number) ((Map<?, ?>) dart.invokeFromDart(CHANNEL, "create", null).value()).get("id")).intValue();
    }

    /** The server answers a zip with a bundle, then one without; then as startAndCreate. */
    private int serveBundleThenEmptyAndCreate() throws Exception {
        server = LocalServer.start();
        server.enqueue(new MockResponse().setBody(new Buffer().write(zip("x_bundle/config.json", CONFIG,
                "x_bundle/gift.json", "{}", "x_bundle/gift.atlas", "gift.png"))));
        server.enqueue(new MockResponse().setBody(new Buffer().write(zip("readme.txt", "no bundle"))));
        return startAndCreate();
    }

    @Test
    public void playUrlDownloadsOnceUnzipsAndPlaysWithHeads() throws Exception {
        int id = serveBundleThenEmptyAndCreate();
        String url = LocalServer.host(server) + "/gift/g.zip";

        assertEquals("", dart.invokeFromDart(CHANNEL, "play", args(id, url)).value());
        Map<?, ?> done = awaitComplete();
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(url.getBytes())));
        File bundle = new File(RuntimeEnvironment.getApplication().getFilesDir(), "spine/" + md5 + "/x_bundle");
        assertEquals(bundle.getPath(), done.get("path"));
        assertEquals((long) id, done.get("id"));
        assertTrue(new File(bundle, "gift.atlas").isFile());
        // No avatar decodes, so the receiver's head is the default head, scaled to its frame.
        List<ShadowLog.LogItem> played = ShadowLog.getLogsForTag("CocosView");
        assertTrue(played.get(played.size() - 1).msg.endsWith("x_bundle on texture " + id + ", head bone_1 80x80"));

        // The unzipped bundle is kept under the url's digest: a second play fetches nothing.
        dart.invokeFromDart(CHANNEL, "play", args(id, url));
        assertEquals(bundle.getPath(), awaitComplete().get("path"));
        assertEquals(1, server.getRequestCount());

        // A zip without a bundle folder ends with the error path.
        dart.invokeFromDart(CHANNEL, "play", args(id, LocalServer.host(server) + "/gift/empty.zip"));
        assertEquals("err1", awaitComplete().get("path"));

        Map<String, Object> byId = new HashMap<>();
        byId.put("id", id);
        assertEquals("", dart.invokeFromDart(CHANNEL, "stop", byId).value());
        assertEquals("", dart.invokeFromDart(CHANNEL, "release", byId).value());
        DartExecutor.Reply unknown = dart.invokeFromDart(CHANNEL, "stop", byId);
        assertEquals("handleStop", unknown.errorCode());
        assertEquals("not found", unknown.errorMessage());
    }

    @Test
    public void aUrlWithoutABundleLetsTheRunningAnimationFinishBeforeTheNext() throws Exception {
        int id = serveBundleThenEmptyAndCreate();
        String url = LocalServer.host(server) + "/gift/g.zip";
        String empty = LocalServer.host(server) + "/gift/empty.zip";
        // Both fetched once, so later plays of them read what is kept.
        dart.invokeFromDart(CHANNEL, "play", args(id, url));
        Object bundle = awaitComplete().get("path");
        dart.invokeFromDart(CHANNEL, "play", args(id, empty));
        assertEquals("err1", awaitComplete().get("path"));
        int before = plays();

        // The empty url's error falls due 100 ms before the first of two plays of the bundle ends;
        // the second play still waits for that end.
        dart.invokeFromDart(CHANNEL, "play", args(id, empty));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        dart.invokeFromDart(CHANNEL, "play", args(id, url));
        dart.invokeFromDart(CHANNEL, "play", args(id, url));
        for (int i = 0; i < 100 && plays() == before; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(before + 1, plays());
        assertEquals("err1", awaitComplete().get("path"));
        assertEquals(before + 1, plays());
        assertEquals(bundle, awaitComplete().get("path"));
        assertEquals(bundle, awaitComplete().get("path"));
        assertEquals(before + 2, plays());
    }

    private static int plays() {
        return (int) ShadowLog.getLogsForTag("CocosView").stream().filter(l -> l.msg.startsWith("play ")).count();
    }

    @Test
    public void anEntryOutsideTheBundleFolderStopsTheUnzip() throws Exception {
        server = LocalServer.start();
        server.enqueue(new MockResponse().setBody(new Buffer().write(zip("../../escaped.txt", "x",
                "x_bundle/config.json", CONFIG, "x_bundle/gift.json", "{}", "x_bundle/gift.atlas", "gift.png"))));
        int id = startAndCreate();

        dart.invokeFromDart(CHANNEL, "play", args(id, LocalServer.host(server) + "/slip.zip"));

        assertEquals("err1", awaitComplete().get("path"));
        File files = RuntimeEnvironment.getApplication().getFilesDir();
        assertTrue(!new File(files, "escaped.txt").exists() && !new File(files.getParentFile(), "escaped.txt").exists());
    }

    @Test
    public void aDownloadCutShortIsFetchedAgainOnTheNextPlay() throws Exception {
        server = LocalServer.start();
        byte[] bundle = zip("x_bundle/config.json", CONFIG, "x_bundle/gift.json", "{}", "x_bundle/gift.atlas", "gift.png");
        server.enqueue(new MockResponse().setBody(new Buffer().write(Arrays.copyOf(bundle, 60))));
        server.enqueue(new MockResponse().setBody(new Buffer().write(bundle)));
        int id = startAndCreate();
        String url = LocalServer.host(server) + "/gift/g.zip";

        dart.invokeFromDart(CHANNEL, "play", args(id, url));
        assertEquals("err1", awaitComplete().get("path"));
        // The broken archive is not kept, so the next play downloads it again and plays it.
        dart.invokeFromDart(CHANNEL, "play", args(id, url));
        assertTrue(((String) awaitComplete().get("path")).endsWith("x_bundle"));
        assertEquals(2, server.getRequestCount());
    }
}
