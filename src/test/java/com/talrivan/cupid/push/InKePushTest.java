package com.talrivan.cupid.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import com.huawei.hms.push.RemoteMessage;
import com.obronix.common.newconnection.LongConnectionTest;
import com.obronix.common.newconnection.api.NewConnectionService;
import com.quavatro.ikpush.platform.huawei.HuaWeiMessageService;
import com.talrivan.cupid.LauncherActivity;
import com.talrivan.cupid.LocalServer;
import com.talrivan.cupid.LongConnServer;
import com.talrivan.cupid.MainActivity;
import com.talrivan.cupid.R;
import com.talrivan.cupid.TrackerArgumentsManager;
import com.talrivan.cupid.flutter.FlutterEngineManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import app.login.LoginResultEvent;
import io.flutter.embedding.engine.dart.DartExecutor;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Okio;

/** The in-house push channel over the long connection, and push arrival tracking. */
@RunWith(RobolectricTestRunner.class)
public class InKePushTest {

    private static void homeIs(String launcherPackage) {
        ResolveInfo home = new ResolveInfo();
        home.activityInfo = new ActivityInfo();
        home.activityInfo.packageName = launcherPackage;
        home.activityInfo.name = launcherPackage + ".Home";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home);
    }

    @Test
    public void aPushOnTheLongConnectionReachesDartOnce() throws Exception {
        homeIs("com.miui.home");
        LongConnectionTest.Events events = new LongConnectionTest.Events();
        try (LongConnServer server = new LongConnServer(); MockWebServer config = LocalServer.start()) {
            NewConnectionService service = LongConnectionTest.start(server, config, events);
            service.start(7);
            assertTrue(events.next(LoginResultEvent.class).success);
            DartExecutor dart = FlutterEngineManager.getInstance().getFlutterEngine().getDartExecutor();

            // The same task twice, then another: Dart hears each task once, in order.
            String item = "{\"taskid\":\"k1\",\"type\":\"2\",\"text\":\"hi\"}";
            server.push(LongConnServer.PUSH, 0, "[" + item + "," + item + "]");
            server.push(LongConnServer.PUSH, 0, "[{\"taskid\":\"k2\"}]");
            assertTrue(LocalServer.await(() -> dart.outgoing(PushLinkPlugin.NAME).size() >= 2));
            List<DartExecutor.Outgoing> toDart = dart.outgoing(PushLinkPlugin.NAME);
            assertEquals(2, toDart.size());
            assertEquals("onPushMessage", toDart.get(0).method);
            assertEquals("hi", new JSONObject((String) toDart.get(0).arguments).getString("text"));
            assertEquals("k2", new JSONObject((String) toDart.get(1).arguments).getString("taskid"));
            service.stop();
        }
    }

    @Test
    public void anArrivedPushIsTrackedAndUploaded() throws Exception {
        homeIs("com.huawei.android.launcher");
        String uploadUrl = TrackerArgumentsManager.uploadUrl;
        try (MockWebServer server = LocalServer.start()) {
            server.setDispatcher(new okhttp3.mockwebserver.Dispatcher() {
                @Override
                public MockResponse dispatch(RecordedRequest request) {
                    return new MockResponse().setBody("{\"dm_error\":0}");
                }
            });
            TrackerArgumentsManager.uploadUrl = LocalServer.host(server) + "/log/upload";
            Robolectric.buildActivity(LauncherActivity.class).setup();
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
            ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();

            Robolectric.buildService(HuaWeiMessageService.class).create().get()
                    .onMessageReceived(new RemoteMessage("{\"taskid\":\"a1\",\"type\":\"2\",\"timestamp\":\"100\"}"));
            // The tracker flushes its batch when the app goes to the background, at most once in 3 s.
            Thread.sleep(3100);
            main.pause().stop();
            JSONObject arrive = null;
            while (arrive == null) {
                RecordedRequest upload = server.takeRequest(10, TimeUnit.SECONDS);
                if (upload.getPath().startsWith("/log/upload")) {
                    String lines = Okio.buffer(Okio.source(new GZIPInputStream(upload.getBody().inputStream()))).readUtf8();
                    for (String line : lines.trim().split("\n")) {
                        if ("push_arrive".equals(new JSONObject(line).getString("md_eid"))) {
                            arrive = new JSONObject(line).getJSONObject("md_einfo");
                        }
                    }
                }
            }
            assertEquals("a1", arrive.getString("task_id"));
            assertEquals("8", arrive.getString("source"));
            assertEquals("100", arrive.getString("msgtime"));
        } finally {
            TrackerArgumentsManager.uploadUrl = uploadUrl;
        }
    }
}
