package com.talrivan.videocall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.talrivan.cupid.MainActivity;
import com.talrivan.cupid.flutter.FlutterEngineManager;
import com.talrivan.videocall.service.GuardService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.flutter.embedding.engine.dart.DartExecutor;

/** The video-call reminder, overlay permission and guard service, driven from Dart. */
@RunWith(RobolectricTestRunner.class)
public class VideoCallTest {
    private static final String WIDGET = "com.talrivan.cupid/talrivan_videocall";
    private static final String PERMISSION = "com.talrivan.cupid/method_talrivan_videocall_permissions";
    private static final String GUARD = "com.talrivan.cupid/method_talrivan_videocall_guard_service";

    private final Application app = RuntimeEnvironment.getApplication();

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static DartExecutor dart() {
        return FlutterEngineManager.getInstance().getFlutterEngine().getDartExecutor();
    }

    private static DartExecutor.Reply call(String channel, String method, Object args) {
        DartExecutor.Reply reply = dart().invokeFromDart(channel, method, args);
        idle();
        return reply;
    }

    private List<View> overlays() {
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
    }

    private static Map<String, Object> remind(String title) {
        Map<String, Object> args = new HashMap<>();
        args.put("icon", "");
        args.put("title", title);
        args.put("desc", "邀请你视频通话");
        args.put("deeplink", "cupid://call/1");
        return args;
    }

    @Test
    public void reminderShowsOverTheAppAndRelaysTheTaps() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        int before = overlays().size();
        assertTrue(call(WIDGET, "showVideoCallRemind", remind("小美")).isSuccess());
        assertEquals(before + 1, overlays().size());
        View overlay = overlays().get(overlays().size() - 1);
        assertEquals("小美", ((TextView) overlay.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(View.GONE, overlay.findViewById(R.id.img_user_icon).getVisibility());

        overlay.findViewById(R.id.iv_video_answer_phone).performClick();
        idle();
        assertEquals(before, overlays().size());
        assertEquals(1, dart().drainOutgoing(WIDGET).stream().filter(o -> "onAnswer".equals(o.method)).count());
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());

        // A second reminder replaces the content; hang-up only dismisses.
        call(WIDGET, "showVideoCallRemind", remind("小丽"));
        overlay = overlays().get(overlays().size() - 1);
        assertEquals("小丽", ((TextView) overlay.findViewById(R.id.tv_title)).getText().toString());
        overlay.findViewById(R.id.iv_hang_up_phone).performClick();
        idle();
        assertEquals(before, overlays().size());
        assertEquals("onHangUp", dart().drainOutgoing(WIDGET).get(0).method);

        call(WIDGET, "showVideoCallRemind", remind("小丽"));
        ((android.view.ViewGroup) overlays().get(overlays().size() - 1)).getChildAt(0).performClick();
        idle();
        assertEquals("onJump", dart().drainOutgoing(WIDGET).get(0).method);

        // With an avatar file the avatar shows, cropped by the loader.
        Map<String, Object> withIcon = remind("小丽");
        java.io.File icon = new java.io.File(app.getCacheDir(), "avatar.png");
        try (java.io.OutputStream out = new java.io.FileOutputStream(icon)) {
            android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        withIcon.put("icon", icon.getPath());
        call(WIDGET, "showVideoCallRemind", withIcon);
        android.widget.ImageView avatar = overlays().get(overlays().size() - 1).findViewById(R.id.img_user_icon);
        assertEquals(View.VISIBLE, avatar.getVisibility());
        assertNotNull(avatar.getDrawable());
        assertTrue(call(WIDGET, "cancelViewCallRemind", null).isSuccess());
        assertEquals(before, overlays().size());
        // All four keys are required.
        Map<String, Object> partial = remind("x");
        partial.remove("deeplink");
        assertTrue(call(WIDGET, "showVideoCallRemind", partial).isError());
    }

    @Test
    public void tappingTheReminderContentOpensTheAppOnTheCallsDeepLink() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        call(WIDGET, "showVideoCallRemind", remind("小美"));
        ((android.view.ViewGroup) overlays().get(overlays().size() - 1)).getChildAt(0).performClick();
        idle();
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("cupid://call/1", main.getStringExtra("cupidDeepLink"));
        // The running activity hands the link on to Dart.
        controller.newIntent(main);
        assertTrue(dart().drainOutgoing("com.talrivan.cupid/pushLink").stream()
                .anyMatch(o -> "onPushLink".equals(o.method) && "cupid://call/1".equals(o.arguments)));
    }

    @Test
    public void overlayPermissionIsReportedOnRequestAndOnReturn() {
        ShadowSettings.setCanDrawOverlays(false);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(false, call(PERMISSION, "checkFloatPermission", null).value());
        DartExecutor.EventRecorder events = dart().listenFromDart("com.talrivan.cupid/event_talrivan_videocall_permissions", null);
        assertEquals(true, call(PERMISSION, "requestFloatPermission", null).value());
        Intent settings = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());

        ShadowSettings.setCanDrawOverlays(true);
        controller.pause().resume();
        idle();
        assertEquals(List.of(true), events.events());
        assertEquals(true, call(PERMISSION, "checkFloatPermission", null).value());
    }

    @Test
    public void guardServiceGoesForegroundInTheBackgroundOnceRequested() {
        ServiceController<GuardService> service = Robolectric.buildService(GuardService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, GuardService.class),
                service.get().onBind(null));
        ShadowSettings.setCanDrawOverlays(true);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        assertEquals(GuardService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // Not requested yet: going to the background does nothing.
        controller.pause().stop();
        assertNull(shadowOf(service.get()).getLastForegroundNotification());
        controller.restart().resume();
        DartExecutor.EventRecorder events = dart().listenFromDart("com.talrivan.cupid/event_talrivan_videocall_guard_service", null);

        Map<String, Object> args = new HashMap<>();
        args.put("title", "对缘同城");
        args.put("content", "视频通话中");
        assertTrue(call(GUARD, "start_guard_server", args).isSuccess());
        controller.pause().stop();
        assertNotNull(shadowOf(service.get()).getLastForegroundNotification());
        assertEquals(GuardService.NOTIFICATION_ID, shadowOf(service.get()).getLastForegroundNotificationId());
        assertEquals("视频通话", app.getSystemService(android.app.NotificationManager.class)
                .getNotificationChannel("LxGuardChannelId").getName().toString());
        controller.restart().resume();
        assertTrue(shadowOf(service.get()).isForegroundStopped());
        assertEquals(List.of("onGuardServerStart", "onGuardServerStop"), events.events());

        assertTrue(call(GUARD, "stop_guard_server", null).isSuccess());
        assertEquals(GuardService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void closingTheActivityUnbindsTheGuardService() {
        ServiceController<GuardService> service = Robolectric.buildService(GuardService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, GuardService.class),
                service.get().onBind(null));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());

        controller.pause().stop().destroy();
        idle();
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
    }
}
