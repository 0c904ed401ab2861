package com.talrivan.cupid.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.talrivan.cupid.CupidLauncher;
import com.talrivan.cupid.LauncherActivity;
import com.talrivan.cupid.MainActivity;
import com.talrivan.cupid.flutter.FlutterEngineManager;
import com.talrivan.cupid.utils.PrivacyUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.embedding.engine.dart.DartExecutor;

/** Local notifications and the launcher badge, from Dart through the app's engine. */
@RunWith(RobolectricTestRunner.class)
public class NotificationAndBadgeTest {
    private static final String NOTIFICATION = "com.talrivan.cupid/local_notification";
    private static final String BADGE = "com.talrivan.cupid/badge";

    /** The Huawei launcher's badge provider: keeps each change_badge call. */
    public static class HuaweiBadgeProvider extends ContentProvider {
        static final List<Bundle> calls = new ArrayList<>();

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            if ("change_badge".equals(method)) {
                calls.add(extras);
            }
            return null;
        }

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private static DartExecutor dart() {
        return FlutterEngineManager.getInstance().getFlutterEngine().getDartExecutor();
    }

    @Test
    public void notificationOnTheDefaultChannelOpensMainWithItsDeepLink() {
        PrivacyUtils.setAgreed();
        CupidLauncher.onAppCreate();
        Map<String, Object> args = new HashMap<>();
        args.put("title", "Hi");
        args.put("desc", "a message");
        args.put("deeplink", "cupid://chat/3");
        args.put("uid", "42");
        assertTrue(dart().invokeFromDart(NOTIFICATION, "sendNotificationWithMain", args).isSuccess());

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull("made by the push config at start", manager.getNotificationChannel("LxDefaultChannelId"));
        Notification notification = shadowOf(manager).getNotification(42);
        assertEquals("LxDefaultChannelId", notification.getChannelId());
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());

        Robolectric.buildActivity(MainActivity.class, tap).setup();
        assertEquals("cupid://chat/3", dart().invokeFromDart(PushLinkPlugin.NAME, "getPushLink", null).value());

        dart().invokeFromDart(NOTIFICATION, "cancelAllNotification", null);
        assertEquals(0, shadowOf(manager).size());
    }

    @Test
    public void eachNotificationKeepsItsOwnDeepLink() {
        PrivacyUtils.setAgreed();
        CupidLauncher.onAppCreate();
        for (String uid : new String[]{"7", "8"}) {
            Map<String, Object> args = new HashMap<>();
            args.put("title", "Hi");
            args.put("desc", "a message");
            args.put("deeplink", "cupid://chat/" + uid);
            args.put("uid", uid);
            assertTrue(dart().invokeFromDart(NOTIFICATION, "sendNotificationWithMain", args).isSuccess());
        }

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Intent first = shadowOf(shadowOf(manager).getNotification(7).contentIntent).getSavedIntent();
        assertEquals("cupid://chat/7", first.getStringExtra("cupidDeepLink"));
        Intent second = shadowOf(shadowOf(manager).getNotification(8).contentIntent).getSavedIntent();
        assertEquals("cupid://chat/8", second.getStringExtra("cupidDeepLink"));
    }

    @Test
    public void badgeGoesToTheHuaweiLauncherAndIsClearedAtLaunch() {
        HuaweiBadgeProvider.calls.clear();
        Robolectric.setupContentProvider(HuaweiBadgeProvider.class, "com.huawei.android.launcher.settings");
        PushTest.homeIs("com.huawei.android.launcher");
        // A process started on this device: its engine's badge plugin finds the launcher.
        FlutterEngineCache.getInstance().clear();
        CupidLauncher.onAppCreate();
        PrivacyUtils.setAgreed();
        Robolectric.buildActivity(LauncherActivity.class).setup();
        assertEquals(0, HuaweiBadgeProvider.calls.get(0).getInt("badgenumber"));

        Map<String, Object> args = new HashMap<>();
        args.put("count", 3);
        assertEquals(true, dart().invokeFromDart(BADGE, "updateBadgeCount", args).value());
        Bundle call = HuaweiBadgeProvider.calls.get(1);
        assertEquals(3, call.getInt("badgenumber"));
        assertEquals("com.talrivan.cupid", call.getString("package"));
        assertEquals(LauncherActivity.class.getName(), call.getString("class"));
    }

    @Test
    public void badgeIsFalseWhereNoLauncherMatches() {
        Map<String, Object> args = new HashMap<>();
        args.put("count", 3);
        assertEquals(false, dart().invokeFromDart(BADGE, "updateBadgeCount", args).value());
        assertEquals(false, dart().invokeFromDart(BADGE, "updateBadgeCount", new HashMap<>()).value());
    }
}
