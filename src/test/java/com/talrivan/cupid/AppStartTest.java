/*
 * Runs the app's start under Robolectric. Covered are the consent dialog, the hand-off from
 * LauncherActivity to MainActivity with the launch intent, the engine that MainActivity borrows
 * from FlutterEngineManager, and the channels Dart reaches. Consent lives in PrivacyUtils and the
 * engine in FlutterEngineManager, so the tests build on what the application start set up. idle()
 * runs posted main-looper work where a result is not immediate.
 */
package com.talrivan.cupid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.quavatro.cyvozo.atom.AtomManager;
import com.talrivan.cupid.flutter.FlutterEngineManager;
import com.talrivan.cupid.flutter.PlatformPluginCache;
import com.talrivan.cupid.utils.PrivacyUtils;
import com.talrivan.cupid.utils.Tracer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.platform.PlatformPlugin;
import io.flutter.plugins.CommonPlugin;
import io.flutter.plugins.HostLifeCyclePlugin;
import io.flutter.plugins.UserInfoPlugin;

/** The app's start, as a launcher tap runs it: application from the manifest, then the activities. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    private static void idle() {
        // Runs the main looper's queued tasks, so posted work takes effect before the next check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static MainActivity startMain(Intent intent) {
        // setup() runs create, start and resume, so the activity is shown when it is returned.
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    @Test
    public void firstStartAsksConsentThenOpensMainWithTheLaunchIntent() throws Exception {
        // Both the data and the link extra must reappear on the Intent that opens MainActivity.
        Intent launch = new Intent(Intent.ACTION_VIEW, Uri.parse("rong://com.talrivan.cupid/push_message/x"))
                .putExtra("link", "cupid://room/7");
        ActivityController<LauncherActivity> controller = Robolectric.buildActivity(LauncherActivity.class, launch).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView cancel = dialog.findViewById(R.id.btn_cancle);
        assertEquals(View.GONE, dialog.findViewById(R.id.text_repeat).getVisibility());

        // Cancel keeps the dialog open. It shows the repeat text and changes its own label,
        // consent stays off and nothing is started.
        cancel.performClick();
        assertTrue(dialog.isShowing());
        assertEquals("再想想", cancel.getText().toString());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.text_repeat).getVisibility());
        assertFalse(PrivacyUtils.isAgreed());
        assertNull(shadowOf(controller.get()).getNextStartedActivity());

        // Counted before confirming, so the single extra observer checked below comes from the
        // start that consent triggers.
        int observers = AtomManager.getInstance().mAtomObservers.size();
        dialog.findViewById(R.id.btn_confirm).performClick();
        assertTrue(PrivacyUtils.isAgreed());
        // The SDKs started once: a later launcher run adds nothing, and the atom ids reach the tracker arguments.
        CupidLauncher.onAppCreate();
        assertEquals(observers + 1, AtomManager.getInstance().mAtomObservers.size());
        // Polls up to 50 times at 100 ms, about 5 seconds, idling the looper each round, since the
        // smid may arrive after the click returns.
        for (int i = 0; i < 50 && TrackerArgumentsManager.getInstance().getSmid().isEmpty(); i++) {
            Thread.sleep(100);
            idle();
        }
        assertFalse(TrackerArgumentsManager.getInstance().getSmid().isEmpty());
        // Confirm finishes LauncherActivity and starts MainActivity with the launch data and extra
        // carried over.
        assertTrue(controller.get().isFinishing());
        Intent main = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(launch.getData(), main.getData());
        assertEquals("cupid://room/7", main.getStringExtra("link"));
        // CupidLauncher ran at application start, after consent, and once more above.
        long launcherRuns = Tracer.getTraceEventList().stream()
                .filter(e -> "CupidLauncher:onAppCreate".equals(e.get("label"))).count();
        assertEquals(3, launcherRuns);
    }

    @Test
    public void laterStartGoesStraightToMain() {
        // Consent is given beforehand, so the launcher shows no dialog.
        PrivacyUtils.setAgreed();
        ActivityController<LauncherActivity> controller = Robolectric.buildActivity(LauncherActivity.class).setup();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(MainActivity.class.getName(),
                shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void mainActivityHostsTheManagedEngine() throws Exception {
        // Read before any MainActivity exists, so the engine and its plugins come from the
        // application start.
        FlutterEngine engine = FlutterEngineManager.getInstance().getFlutterEngine();
        assertNotNull("CupidLauncher sets the engine up at application start", engine);
        assertTrue(engine.getPlugins().has(HostLifeCyclePlugin.class));
        assertTrue(engine.getPlugins().has(CommonPlugin.class));

        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        assertSame(engine, FlutterEngineManager.getInstance().getFlutterEngine());
        assertTrue(engine.getDartExecutor().isExecutingDart());
        // onFlutterUiDisplayed restored what onCreate cleared.
        int flags = first.get().getWindow().getAttributes().flags;
        assertTrue((flags & WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS) != 0);
        assertEquals(0, flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        PlatformPlugin cached = PlatformPluginCache.getInstance().get();
        assertNotNull(cached);

        ActivityController<MainActivity> secondController = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity second = secondController.get();
        assertSame(cached, PlatformPluginCache.getInstance().get());
        // PlatformPlugin keeps its activity in a private field, read by reflection. This shows the
        // cached plugin was moved to the second activity rather than replaced.
        Field activity = PlatformPlugin.class.getDeclaredField("activity");
        activity.setAccessible(true);
        assertSame(second, activity.get(cached));

        Intent push = new Intent().putExtra("route", "/chat");
        // newIntent rewrites the route extra on the very Intent passed in, so that object reads
        // /index afterwards.
        secondController.newIntent(push);
        assertEquals("/index", push.getStringExtra("route"));

        // Destroying one activity leaves the managed engine in place for the other.
        first.destroy();
        assertSame(engine, FlutterEngineManager.getInstance().getFlutterEngine());
    }

    @Test
    public void dartReachesTheTraceAccountAndDeviceChannels() {
        MainActivity main = startMain(new Intent());
        DartExecutor dart = FlutterEngineManager.getInstance().getFlutterEngine().getDartExecutor();

        // Each call goes to the channel and method named in its arguments. The trace dump must
        // hold MainActivity:onCreate from startMain above.
        List<?> events = (List<?>) dart.invokeFromDart("com.talrivan.cupid/trace_plugin", "dumpTraceEvent", null).value();
        assertTrue(events.stream().anyMatch(e -> "MainActivity:onCreate".equals(((Map<?, ?>) e).get("label"))));
        assertEquals(false, dart.invokeFromDart("com.talrivan.cupid/trace_plugin", "dumpHotStartStatus", null).value());

        dart.invokeFromDart("com.talrivan.cupid/account", "setUid", Collections.singletonMap("uid", "42"));
        assertEquals("42", UserInfoPlugin.getUid(RuntimeEnvironment.getApplication()));
        dart.invokeFromDart("com.talrivan.cupid/account", "isTestEnv", Collections.singletonMap("isTestEnv", false));
        assertFalse(UserInfoPlugin.getIsTestEnv(RuntimeEnvironment.getApplication()));
        // Text made only of Chinese characters gives true, and one Latin letter mixed in gives
        // false.
        assertEquals(true, dart.invokeFromDart("com.talrivan.cupid/account", "checkIsChineseCharacter",
                Collections.singletonMap("content", "对缘")).value());
        assertEquals(false, dart.invokeFromDart("com.talrivan.cupid/account", "checkIsChineseCharacter",
                Collections.singletonMap("content", "对a")).value());
        // Consent is set first, so clearAgreed has a change to make.
        PrivacyUtils.setAgreed();
        dart.invokeFromDart("com.talrivan.cupid/account", "clearAgreed", null);
        assertFalse(PrivacyUtils.isAgreed());

        // The guard pair sets and then clears FLAG_SECURE on this activity's window.
        dart.invokeFromDart("com.talrivan.cupid/device", "guardCaptureScreen", null);
        assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
        dart.invokeFromDart("com.talrivan.cupid/device", "unGuardCaptureScreen", null);
        assertEquals(0, main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE);
        // An unknown method name is reported as not implemented rather than failing.
        assertTrue(dart.invokeFromDart("com.talrivan.cupid/device", "noSuchMethod", null).isNotImplemented());
    }

    @Test
    public void hostLifecycleStreamsAttachAndDetach() {
        DartExecutor dart = FlutterEngineManager.getInstance().getFlutterEngine().getDartExecutor();
        // Listening starts before the activity exists, so nothing is missed. One setup and
        // destroy, followed by idle, must yield attached, attached, detached.
        DartExecutor.EventRecorder lifecycle = dart.listenFromDart("host_lifecycle/event", null);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.destroy();
        idle();
        assertEquals(java.util.Arrays.asList("attached", "attached", "detached"), lifecycle.events());
    }
}
