package app.pag;

import static com.talrivan.cupid.VendorPluginsTest.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.talrivan.cupid.MainActivity;
import com.talrivan.cupid.flutter.FlutterEngineManager;

import org.junit.Rule;
import org.libpag.PAGFont;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import io.flutter.embedding.engine.dart.DartExecutor;

/** PAG animations played into Flutter textures, and PAG fonts, from Dart through the app's engine. */
@RunWith(RobolectricTestRunner.class)
public class PagPluginTest {
    private static final String METHOD = "anim/pag/method";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static DartExecutor startApp() {
        Robolectric.buildActivity(MainActivity.class).setup();
        return FlutterEngineManager.getInstance().getFlutterEngine().getDartExecutor();
    }

    @Test
    public void playFileStreamsStatusAudioAndErrorsUntilReleased() throws Exception {
        DartExecutor dart = startApp();
        DartExecutor.EventRecorder events = dart.listenFromDart("anim/pag/event", null);
        String id = (String) dart.invokeFromDart(METHOD, "create_texture", map("width", 300.0, "height", 300.0)).value();
        File pag = folder.newFile("gift.pag");
        Files.write(pag.toPath(), "duration 500000\ntext name\nimage\naudio AAC\n".getBytes(StandardCharsets.UTF_8));
        File avatar = folder.newFile("avatar.png");

        DartExecutor.Reply play = dart.invokeFromDart(METHOD, "play_file", map("texture_id", id, "path", pag.getPath(),
                "repeat_count", 1,
                "text_config", Arrays.asList(map("index", 0, "text", "对缘"), map("index", 3, "text", "x")),
                "img_config", Collections.singletonList(map("index", 0, "type", 1, "path", avatar.getPath())),
                "audio_config", map("enable", true)));
        assertTrue(play.isSuccess());

        List<Object> seen = new ArrayList<>();
        for (int i = 0; i < 200 && !seen.contains("onAnimationEnd"); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            seen.clear();
            for (Object event : events.events()) {
                Map<?, ?> e = (Map<?, ?>) event;
                assertEquals(id, e.get("texture_id"));
                if ("anim_err".equals(e.get("type"))) {
                    seen.add(e.get("msg"));
                } else if ("play_audio".equals(e.get("type"))) {
                    seen.add(new String(Files.readAllBytes(new File((String) e.get("path")).toPath()), StandardCharsets.UTF_8));
                } else if (!"onAnimationUpdate".equals(e.get("event"))) {
                    seen.add(e.get("event"));
                }
            }
        }
        assertEquals(Arrays.asList("PAG文字替换出错：index: 3 out of range", "AAC", "onAnimationStart",
                "onAnimationRepeat", "onAnimationEnd"), seen);

        assertNull(dart.invokeFromDart(METHOD, "stop", map("texture_id", id)).value());
        assertTrue(dart.invokeFromDart(METHOD, "release", map("texture_id", id)).isSuccess());
        DartExecutor.Reply stopped = dart.invokeFromDart(METHOD, "stop", map("texture_id", id));
        assertEquals("-1", stopped.errorCode());
        assertEquals("texture id is invalid", stopped.errorMessage());
    }

    @Test
    public void playingAMissingFileReportsAnError() throws Exception {
        DartExecutor dart = startApp();
        DartExecutor.EventRecorder events = dart.listenFromDart("anim/pag/event", null);
        String id = (String) dart.invokeFromDart(METHOD, "create_texture", map("width", 300.0, "height", 300.0)).value();
        String path = new File(folder.getRoot(), "missing.pag").getPath();

        assertTrue(dart.invokeFromDart(METHOD, "play_file", map("texture_id", id, "path", path,
                "text_config", Collections.singletonList(map("index", 0, "text", "对缘")))).isSuccess());
        List<Object> errors = new ArrayList<>();
        for (int i = 0; i < 100 && errors.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            for (Object event : events.events()) {
                if ("anim_err".equals(((Map<?, ?>) event).get("type"))) {
                    errors.add(((Map<?, ?>) event).get("msg"));
                }
            }
        }
        assertEquals(Collections.singletonList("PAG文件加载失败：" + path), errors);
    }

    @Test
    public void setFontRegistersTheFontFileItsFamily() throws Exception {
        DartExecutor dart = startApp();
        int before = PAGFont.registered.size();
        assertEquals(true, dart.invokeFromDart("com.talrivan.cupid/pag_manager_custom", "setFont",
                map("path", "/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf")).value());
        assertEquals(before + 1, PAGFont.registered.size());
        assertEquals("DejaVu Sans", PAGFont.registered.get(before).fontFamily);
        // A missing file registers nothing; the app answers true all the same.
        assertEquals(true, dart.invokeFromDart("com.talrivan.cupid/pag_manager_custom", "setFont",
                map("path", new File(folder.getRoot(), "Missing.ttf").getPath())).value());
        assertEquals(before + 1, PAGFont.registered.size());
    }
}
