package com.talrivan.cupid.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import com.quavatro.ikpush.platform.PushBridgePlugin;
import com.quavatro.ikpush.PushFacade;
import com.quavatro.ikpush.platform.honour.HonorPushLoader;
import com.quavatro.ikpush.platform.huawei.HuaWeiMessageService;
import com.quavatro.ikpush.platform.huawei.HuaWeiPushLoader;
import com.quavatro.ikpush.platform.inke.InKePushLoader;
import com.quavatro.ikpush.platform.jpush.JPushMessageReceiver2;
import com.quavatro.ikpush.platform.mi.MiPushLoader;
import com.talrivan.cupid.CupidLauncher;
import com.talrivan.cupid.CupidVivoPushMessageReceiver;
import com.quavatro.ikpush.platform.mi.MiMessageReceiver;
import com.vivo.push.model.UPSNotificationMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.talrivan.cupid.LauncherActivity;
import com.talrivan.cupid.LocalServer;
import com.talrivan.cupid.MainActivity;
import com.talrivan.cupid.TrackerArgumentsManager;
import com.talrivan.cupid.flutter.FlutterEngineManager;
import com.talrivan.cupid.utils.PrivacyUtils;
import com.huawei.hms.push.RemoteMessage;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import cn.jpush.android.api.CustomMessage;
import io.flutter.embedding.engine.dart.DartExecutor;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** Push after consent: vendor tokens registered and handed to Dart, pass-through messages, clicks. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private MockWebServer server;

    @Before
    public void startServer() throws Exception {
        server = LocalServer.start();
        CupidLauncher.sPushRegisterUrl = LocalServer.host(server) + "/push/register";
        CupidLauncher.sPushDeviceRegisterUrl = LocalServer.host(server) + "/push/device/register";
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
        HuaWeiPushLoader.sUId = 0;
        HuaWeiPushLoader.sDeviceId = false;
        HuaWeiMessageService.sTOKEN = null;
        HonorPushLoader.sUID = 0;
        HonorPushLoader.sDeviceId = false;
    }

    /** The device's home screen is the given launcher. */
    public static void homeIs(String launcherPackage) {
        ResolveInfo home = new ResolveInfo();
        home.activityInfo = new ActivityInfo();
        home.activityInfo.packageName = launcherPackage;
        home.activityInfo.name = launcherPackage + ".Home";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home);
    }

    /** The device's home screen is the given launcher; then the user agrees. */
    private static DartExecutor startWithLauncher(String launcherPackage) {
        homeIs(launcherPackage);
        PrivacyUtils.setAgreed();
        CupidLauncher.onAppCreate();
        return FlutterEngineManager.getInstance().getFlutterEngine().getDartExecutor();
    }

    @Test
    public void huaweiTokenIsRegisteredForUserAndDeviceAndReachesDart() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"dm_error\":0}"));
        server.enqueue(new MockResponse().setBody("{\"dm_error\":0}"));
        DartExecutor dart = startWithLauncher("com.huawei.android.launcher");
        List<Class<?>> loaders = new java.util.ArrayList<>();
        PushFacade.getInstance().mPushLoaders.forEach(l -> loaders.add(l.getClass()));
        assertEquals(List.of(HuaWeiPushLoader.class, HonorPushLoader.class, InKePushLoader.class), loaders);

        Map<String, Object> login = new HashMap<>();
        login.put("uid", "5");
        dart.invokeFromDart("com.talrivan.cupid/account", "setUid", login);
        // Device registration waits for the smid; with no token yet the Huawei loader keeps it pending.
        assertTrue(LocalServer.await(() -> HuaWeiPushLoader.sDeviceId));
        HuaWeiMessageService service = Robolectric.buildService(HuaWeiMessageService.class).create().get();
        service.onNewToken("tok");

        Map<String, RecordedRequest> requests = new HashMap<>();
        for (int i = 0; i < 2; i++) {
            RecordedRequest request = server.takeRequest(10, TimeUnit.SECONDS);
            assertNotNull(request);
            requests.put(request.getRequestUrl().encodedPath(), request);
        }
        String smid = TrackerArgumentsManager.getInstance().getSmid();
        JSONObject user = new JSONObject(requests.get("/push/register").getBody().readUtf8());
        assertEquals("POST", requests.get("/push/register").getMethod());
        assertEquals(smid, requests.get("/push/register").getRequestUrl().queryParameter("smid"));
        // The atom parameters are in the query once.
        assertEquals(List.of(smid), requests.get("/push/register").getRequestUrl().queryParameterValues("smid"));
        assertEquals("5", user.getString("id"));
        assertEquals(smid, user.getString("device_id"));
        assertEquals(8, user.getJSONArray("meta").getJSONObject(0).getInt("push_type"));
        assertEquals("tok", user.getJSONArray("meta").getJSONObject(0).getString("token"));
        JSONObject device = new JSONObject(requests.get("/push/device/register").getBody().readUtf8());
        assertFalse(device.has("id"));
        assertEquals("tok", device.getJSONArray("meta").getJSONObject(0).getString("token"));

        assertTrue(LocalServer.await(() -> !dart.outgoing(PushBridgePlugin.NAME).isEmpty()));
        DartExecutor.Outgoing toDart = dart.outgoing(PushBridgePlugin.NAME).get(0);
        assertEquals("onGetPushToken", toDart.method);
        assertEquals("tok", toDart.arguments);

        // Another user: the first is unregistered, the new one registered with the token.
        server.enqueue(new MockResponse().setBody("{\"dm_error\":0}"));
        server.enqueue(new MockResponse().setBody("{\"dm_error\":0}"));
        login.put("uid", "6");
        dart.invokeFromDart("com.talrivan.cupid/account", "setUid", login);
        Map<String, JSONObject> byId = new HashMap<>();
        for (int i = 0; i < 2; i++) {
            JSONObject body = new JSONObject(server.takeRequest(10, TimeUnit.SECONDS).getBody().readUtf8());
            byId.put(body.getString("id"), body);
        }
        assertFalse(byId.get("5").has("meta"));
        assertEquals("tok", byId.get("6").getJSONArray("meta").getJSONObject(0).getString("token"));
    }

    @Test
    public void passThroughReachesDartOnceWhateverTheChannel() throws Exception {
        DartExecutor dart = startWithLauncher("com.huawei.android.launcher");
        String msg = "{\"taskid\":\"t1\",\"type\":\"2\",\"text\":\"hi\"}";
        HuaWeiMessageService service = Robolectric.buildService(HuaWeiMessageService.class).create().get();
        service.onMessageReceived(new RemoteMessage(msg));
        CustomMessage again = new CustomMessage();
        again.message = msg;
        new JPushMessageReceiver2().onMessage(RuntimeEnvironment.getApplication(), again);
        LocalServer.await(() -> false == dart.outgoing(PushLinkPlugin.NAME).isEmpty());

        List<DartExecutor.Outgoing> toDart = dart.outgoing(PushLinkPlugin.NAME);
        assertEquals(1, toDart.size());
        assertEquals("onPushMessage", toDart.get(0).method);
        assertEquals("t1", new JSONObject((String) toDart.get(0).arguments).getString("taskid"));
    }

    @Test
    public void honorClickOpensTheAppAndDartReadsTheLink() throws Exception {
        startWithLauncher("com.hihonor.android.launcher");
        Intent click = new Intent().putExtra("data", "{\"link\":\"cupid://room/9\",\"taskid\":\"t2\",\"timestamp\":\"100\",\"type\":\"2\"}");
        HonorPushDispatcher dispatcher = Robolectric.buildActivity(HonorPushDispatcher.class, click).setup().get();
        assertTrue(dispatcher.isFinishing());

        // Not running yet: the launcher opens, and hands the link on to MainActivity.
        Intent launcher = shadowOf(dispatcher).getNextStartedActivity();
        assertEquals(LauncherActivity.class.getName(), launcher.getComponent().getClassName());
        LauncherActivity launcherActivity = Robolectric.buildActivity(LauncherActivity.class, launcher).setup().get();
        Intent main = shadowOf(launcherActivity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        Robolectric.buildActivity(MainActivity.class, main).setup();

        DartExecutor dart = FlutterEngineManager.getInstance().getFlutterEngine().getDartExecutor();
        // One click, one onPushLink: the notification's and the opening intent's link are the same.
        assertEquals(1, dart.outgoing(PushLinkPlugin.NAME).stream().filter(o -> o.method.equals("onPushLink")).count());
        assertEquals("cupid://room/9", dart.invokeFromDart(PushLinkPlugin.NAME, "getPushLink", null).value());
        JSONObject record = new JSONObject((String) dart.invokeFromDart(PushLinkPlugin.NAME, "getPushTrackerData", null).value());
        assertEquals("t2", record.getString("task_id"));
        assertEquals("2", record.getString("type"));
        assertEquals("cupid%3A%2F%2Froom%2F9", record.getString("target"));

        // Running (another activity besides the dispatcher): MainActivity is brought forward with the link.
        android.app.ActivityManager.RecentTaskInfo running = new android.app.ActivityManager.RecentTaskInfo();
        running.numActivities = 2;
        android.app.ActivityManager.AppTask task = org.robolectric.shadows.ShadowAppTask.newInstance();
        shadowOf(task).setTaskInfo(running);
        shadowOf((android.app.ActivityManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.ACTIVITY_SERVICE))
                .setAppTasks(List.of(task));
        dispatcher = Robolectric.buildActivity(HonorPushDispatcher.class, click).setup().get();
        Intent front = shadowOf(dispatcher).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), front.getComponent().getClassName());
        assertEquals("cupid://room/9", front.getStringExtra("link"));
    }

    @Test
    public void vendorReceiverClicksCarryTheirAppDataToDart() throws Exception {
        DartExecutor dart = startWithLauncher("com.vivo.launcher");
        android.app.Application app = RuntimeEnvironment.getApplication();
        UPSNotificationMessage vivo = new UPSNotificationMessage();
        vivo.getParams().put("appData", "{\"data\":\"cupid://user/8\"}");
        new CupidVivoPushMessageReceiver().onNotificationMessageClicked(app, vivo);
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        Robolectric.buildActivity(MainActivity.class, main).setup();
        assertEquals("cupid://user/8", dart.invokeFromDart(PushLinkPlugin.NAME, "getPushLink", null).value());

        // A RongCloud message through Xiaomi: the rong:// link opens the launcher; the rc id rides on the data.
        MiPushMessage mi = new MiPushMessage();
        mi.setContent("{\"appId\":\"k\",\"rc\":{\"id\":\"m1\"},\"appData\":\"{\\\"data\\\":\\\"cupid://user/9\\\"}\"}");
        // The receiver the manifest declares for MiPush's messages.
        String declared = app.getPackageManager().queryBroadcastReceivers(
                new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE").setPackage(app.getPackageName()), 0).get(0).activityInfo.name;
        ((LxXMPushMessageReceiver) Class.forName(declared).getDeclaredConstructor().newInstance()).onNotificationMessageClicked(app, mi);
        Intent view = shadowOf(app).getNextStartedActivity();
        assertTrue(view.getDataString().startsWith("rong://"));
        assertEquals(LauncherActivity.class.getName(),
                app.getPackageManager().resolveActivity(view, 0).activityInfo.name);
        assertEquals("cupid://user/9&msgid=m1", dart.invokeFromDart(PushLinkPlugin.NAME, "getPushLink", null).value());
    }

    @Test
    public void withdrawnConsentUnregistersTheDevice() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"dm_error\":0}"));
        DartExecutor dart = startWithLauncher("com.huawei.android.launcher");
        dart.invokeFromDart("com.talrivan.cupid/account", "clearAgreed", null);
        RecordedRequest request = server.takeRequest(10, TimeUnit.SECONDS);
        assertEquals("/push/device/register", request.getRequestUrl().encodedPath());
        assertFalse(new JSONObject(request.getBody().readUtf8()).has("meta"));
        assertFalse(HuaWeiPushLoader.sDeviceId);
    }
}
