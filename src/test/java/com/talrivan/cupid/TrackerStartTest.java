package com.talrivan.cupid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;

import com.quavatro.cyvozo.atom.AtomManager;
import com.quavatro.cyvozo.atom.AtomModel;
import com.quavatro.cyvozo.ikdnsoptimize.core.AppPingHelper;
import com.quavatro.cyvozo.timeconfig.AHTimeConfigManager;
import com.quavatro.cyvozo.timeconfig.core.model.TimeConfig;
import com.quavatro.cyvozo.timeconfig.core.update.UpdateObserver;
import com.talrivan.cupid.flutter.FlutterEngineManager;
import com.quavatro.cyvozo.tracker.Trackers;
import com.quavatro.cyvozo.tracker.send.OptimizedUnrealSendStrategy;
import com.talrivan.cupid.component.CupidTrackerConfig;
import com.talrivan.cupid.component.TrackerComponent;
import com.tencent.mmkv.MMKV;
import com.huawei.hms.push.RemoteMessage;
import com.quavatro.ikpush.platform.huawei.HuaWeiMessageService;
import com.talrivan.cupid.push.PushTest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.util.ArrayList;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.List;

import app.lifecycle2.AppLifecycleTracker;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugins.CommonBridgePlugin;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** The tracker, atom and time-config SDKs as the app starts them after consent, against servers on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class TrackerStartTest {
    static final String TIME_CONFIG = "{\"dm_error\":0,\"httpdns_switch\":true,\"httpdns_ipv6_leeway\":\"10\",\"httpdns_ipv6_leeway_percent\":\"0.1\",\"httpdns_refresh_timeout\":60,"
            + "\"httpdns_hostnames\":[{\"hostname\":\"svc.test\",\"ip\":[\"127.0.0.1\"]}]}";

    private MockWebServer server;
    private volatile boolean uploadsFail;
    private String uploadUrl;
    private String dnsConfigUrl;

    @Before
    public void setUp() throws Exception {
        server = LocalServer.start();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setBody(request.getPath().startsWith("/time/getconfig") ? TIME_CONFIG
                        : uploadsFail ? "{\"dm_error\":500}" : "{\"dm_error\":0}");
            }
        });
        uploadUrl = TrackerArgumentsManager.uploadUrl;
        dnsConfigUrl = TrackerComponent.sDnsConfigBaseUrl;
        TrackerArgumentsManager.uploadUrl = LocalServer.host(server) + "/log/upload";
        TrackerComponent.sDnsConfigBaseUrl = LocalServer.host(server) + "/time/getconfig";
    }

    @After
    public void tearDown() throws Exception {
        TrackerArgumentsManager.uploadUrl = uploadUrl;
        TrackerComponent.sDnsConfigBaseUrl = dnsConfigUrl;
        server.shutdown();
    }

    /** A first start: the user agrees on the privacy dialog, and MainActivity opens. */
    static ActivityController<MainActivity> startAgreed() {
        Robolectric.buildActivity(LauncherActivity.class).setup();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    private final List<JSONObject> uploaded = new ArrayList<>();

    /** An uploaded event with this id, from the uploads' gzip JSON lines. */
    private JSONObject event(String eid) throws Exception {
        while (true) {
            for (JSONObject event : uploaded) {
                if (eid.equals(event.getString("md_eid"))) {
                    return event;
                }
            }
            RecordedRequest upload = LocalServer.take(server, "/log/upload");
            if (upload == null) {
                throw new AssertionError("no upload of " + eid);
            }
            String lines = LocalServer.gunzip(upload);
            for (String line : lines.trim().split("\n")) {
                uploaded.add(new JSONObject(line));
            }
        }
    }

    @Test
    public void startSendsRealTimeEventsAndFlushesTheBatchInTheBackground() throws Exception {
        ActivityController<MainActivity> main = startAgreed();

        Trackers.getInstance().sendTrackData(Collections.singletonMap("k", "v"), "e1", "action", true);
        RecordedRequest upload = LocalServer.take(server, "/log/upload");
        assertEquals("POST", upload.getMethod());
        assertEquals("3", upload.getRequestUrl().queryParameter("md_priority"));
        assertEquals(TrackerArgumentsManager.getInstance().getCv(main.get()), upload.getRequestUrl().queryParameter("cv"));
        String line = LocalServer.gunzip(upload).trim();
        assertEquals("e1", new JSONObject(line).getString("md_eid"));
        assertEquals("v", new JSONObject(line).getJSONObject("md_einfo").getString("k"));

        // A batched event waits for the background; the HTTP quality log of the start's calls goes too.
        Trackers.getInstance().sendTrackData(Collections.singletonMap("k", "w"), "e2", "action", false);
        // The background flush comes at most once in 3 s (wall clock), and the start had one.
        Thread.sleep(3100);
        main.pause().stop();
        assertEquals("w", event("e2").getJSONObject("md_einfo").getString("k"));
        assertTrue(event("moni_network").getJSONObject("md_einfo").getString("net_infos").contains("/time/getconfig"));
    }

    /** A Huawei pass-through push that arrives is tracked as push_arrive and goes with the background batch. */
    @Test
    public void anArrivedPushIsTrackedAndUploaded() throws Exception {
        PushTest.homeIs("com.huawei.android.launcher");
        ActivityController<MainActivity> main = startAgreed();
        Robolectric.buildService(HuaWeiMessageService.class).create().get()
                .onMessageReceived(new RemoteMessage("{\"taskid\":\"a1\",\"type\":\"2\",\"timestamp\":\"100\"}"));
        // The tracker flushes its batch when the app goes to the background, at most once in 3 s.
        Thread.sleep(3100);
        main.pause().stop();
        JSONObject arrive = event("push_arrive").getJSONObject("md_einfo");
        assertEquals("a1", arrive.getString("task_id"));
        assertEquals("8", arrive.getString("source"));
        assertEquals("100", arrive.getString("msgtime"));
    }

    @Test
    public void startFetchesTheTimeConfigWithTheAtomQuery() throws Exception {
        startAgreed();
        RecordedRequest fetch = LocalServer.take(server, "/time/getconfig");
        assertNotNull(fetch);
        assertEquals("GET", fetch.getMethod());
        assertEquals("502000", fetch.getRequestUrl().queryParameter("session"));
        assertTrue(LocalServer.await(() -> AHTimeConfigManager.getInstance().getTimeConfig() != null));
        assertTrue(AHTimeConfigManager.getInstance().getTimeConfig().httpdns_switch);
    }

    @Test
    public void aFailedSendIsKeptAndSentWithTheNextBatch() throws Exception {
        ActivityController<MainActivity> main = startAgreed();
        uploadsFail = true;
        Trackers.getInstance().sendTrackData(Collections.singletonMap("k", "v"), "e4", "action", true);
        assertEquals("e4", event("e4").getString("md_eid"));
        uploaded.clear();
        Thread.sleep(500);
        uploadsFail = false;
        main.pause().stop();
        assertEquals("v", event("e4").getJSONObject("md_einfo").getString("k"));
    }

    @Test
    @Config(shadows = AllocatableStorageShadow.class)
    public void keptEventsSurviveARestartInTheirFiles() throws Exception {
        ActivityController<MainActivity> main = startAgreed();
        uploadsFail = true;
        Trackers.getInstance().sendTrackData(Collections.singletonMap("k", "kept"), "e5", "action", true);
        event("e5");
        Thread.sleep(500);

        // A restart: the old tracker's threads and listeners are gone, the store is read anew from its files.
        Trackers trackers = Trackers.getInstance();
        trackers.mSendMonitor.stopMonitor();
        trackers.mUnrealTimeSendStrategy.mScheduledExecutorService.shutdownNow();
        trackers.mContext = null;
        trackers.mTrackerConfig = null;
        AppLifecycleTracker.getInstance().listeners.removeIf(l -> l.getClass().getName().startsWith(OptimizedUnrealSendStrategy.class.getName()));
        Field instances = MMKV.class.getDeclaredField("sInstances");
        instances.setAccessible(true);
        ((Map<?, ?>) instances.get(null)).clear();
        Trackers.getInstance().init(main.get(), new CupidTrackerConfig(main.get()));
        uploadsFail = false;
        uploaded.clear();
        Thread.sleep(500);

        Trackers.getInstance().sendTrackData(Collections.singletonMap("k", "new"), "e6", "action", false);
        main.pause().stop();
        assertEquals("kept", event("e5").getJSONObject("md_einfo").getString("k"));
    }

    @Test
    public void timeConfigRefreshesOnItsTimerAndItsHostsAreResolvedToThePickedIp() throws Exception {
        startAgreed();
        assertTrue(LocalServer.await(() -> AHTimeConfigManager.getInstance().getTimeConfig() != null));
        // The ping round of the config picked 127.0.0.1 for svc.test, which no DNS knows here.
        assertTrue(LocalServer.await(() -> AppPingHelper.getInstance().getHostIpv4Records().containsKey("svc.test")));
        Request viaPick = new Request.Builder().url("http://svc.test:" + server.getPort() + "/api/x").build();
        try (Response response = TrackerComponent.mHttpClient.newCall(viaPick).execute()) {
            assertEquals(200, response.code());
        }

        List<String> heard = new CopyOnWriteArrayList<>();
        AHTimeConfigManager.getInstance().observeTimeConfigUpdated(new UpdateObserver() {
            @Override
            public void onTimeConfigUpdatedSuccess(TimeConfig timeConfig) {
                heard.add("success");
            }

            @Override
            public void onTimeConfigUpdatedFailed(int code, String msg, Throwable t) {
                heard.add("failed");
            }
        });
        // The server's httpdns_refresh_timeout (60 s) is the timer's period; requests less than 5 s
        // (wall clock) apart are answered from the cache.
        Thread.sleep(5100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(LocalServer.await(() -> heard.contains("success")));
        server.shutdown();
        Thread.sleep(5100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(LocalServer.await(() -> heard.contains("failed")));
        assertTrue(AHTimeConfigManager.getInstance().getTimeConfig().httpdns_switch);
    }

    @Test
    public void dartChannelsReadTheDeviceAndSteerTheTracker() throws Exception {
        ActivityController<MainActivity> main = startAgreed();
        DartExecutor dart = FlutterEngineManager.getInstance().getFlutterEngine().getDartExecutor();
        String bridge = "com.talrivan.cupid/commonBridge";
        assertEquals(Build.MODEL, dart.invokeFromDart(bridge, "getAndroidModel", null).value());
        assertEquals(Build.BRAND, dart.invokeFromDart(bridge, "getAndroidBrand", null).value());
        assertEquals(Build.VERSION.INCREMENTAL, dart.invokeFromDart(bridge, "getAndroidIncremental", null).value());
        dart.invokeFromDart(bridge, "setBuglySwitchEnable", Collections.singletonMap("bugly_enable", "1"));
        assertEquals("1", CommonBridgePlugin.getInstance().enableBuglySwitch);
        dart.invokeFromDart(bridge, "noticeNativeReady", null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dart.drainOutgoing().stream().anyMatch(o -> "onGetOaidUm".equals(o.method)));

        // A filtered event is dropped, the others still go.
        dart.invokeFromDart(bridge, "setZTFilterTrack", Collections.singletonMap("track_eid", "e1"));
        Trackers.getInstance().sendTrackData(Collections.singletonMap("k", "v"), "e1", "action", true);
        Trackers.getInstance().sendTrackData(Collections.singletonMap("k", "v"), "e3", "action", true);
        assertEquals("e3", event("e3").getString("md_eid"));
        assertTrue(uploaded.stream().noneMatch(e -> "e1".equals(e.optString("md_eid"))));
        // setZTSomeTrackEnable "0" clears the filters: e1 goes again.
        dart.invokeFromDart(bridge, "setZTSomeTrackEnable", Collections.singletonMap("setZTSomeTrackEnable", "0"));
        Trackers.getInstance().sendTrackData(Collections.singletonMap("k", "v"), "e1", "action", true);
        assertEquals("e1", event("e1").getString("md_eid"));

        // With ping tracking on, the next ping round (on the timer's next config) sends ping_result.
        dart.invokeFromDart("com.talrivan.cupid/common", "setDnsPingTrackEnable", Collections.singletonMap("dnsPingTrackEnable", 1));
        Thread.sleep(5100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        Thread.sleep(3000);
        main.pause().stop();
        assertTrue(event("ping_result").getJSONObject("md_einfo").getString("infos").contains("svc.test"));
    }

    @Test
    public void atomModelHoldsTheAppDeviceAndNetworkValuesAndObserversHearChanges() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        startAgreed();
        List<String> heard = new CopyOnWriteArrayList<>();
        AtomManager.getInstance().addAtomObserver(new AtomManager.AtomObserver() {
            @Override public void onSmidAcquired(String smid) { heard.add("smid"); }
            @Override public void onOaidAcquired(String oaid) { heard.add("oaid"); }
            @Override public void onUidUpdated(String uid) { heard.add("uid " + uid); }
        });
        AtomModel atom = AtomManager.getInstance().getAtomModel();
        assertTrue(LocalServer.await(() -> !atom.getSmid().isEmpty() && !atom.getOaid().isEmpty()));
        assertEquals(atom.getSmid(), TrackerArgumentsManager.getInstance().getSmid());
        assertFalse(atom.getAppId().isEmpty());
        assertEquals("android_" + Build.VERSION.SDK_INT, atom.getOsversion());
        assertEquals(Build.MODEL, atom.getDev_name());
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), wifi);
        AtomManager.getInstance().refreshNetworkState();
        assertEquals("wifi", atom.getConn());

        // Dart's log uploader sets the uid: the observers hear it.
        DartExecutor dart = FlutterEngineManager.getInstance().getFlutterEngine().getDartExecutor();
        Map<String, Object> init = new HashMap<>();
        for (String key : new String[]{"bizName", "tokenUrl", "queryStatusUrl", "updateResultUrl"}) {
            init.put(key, LocalServer.host(server) + "/" + key);
        }
        String uid = String.valueOf(System.nanoTime());
        init.put("uid", uid);
        dart.invokeFromDart("inke_log_uploader", "init", init);
        assertEquals(uid, atom.getUid());
        assertTrue(heard.contains("uid " + uid));
    }

    @Test
    public void commonChannelDialsAndSwapsTheHostOfTheTrackerUrls() {
        ActivityController<MainActivity> main = startAgreed();
        DartExecutor dart = FlutterEngineManager.getInstance().getFlutterEngine().getDartExecutor();
        String common = "com.talrivan.cupid/common";
        dart.invokeFromDart(common, "callPhone", Collections.singletonMap("phoneNumber", "10086"));
        Intent dial = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());
        assertEquals(Collections.emptyList(), dart.invokeFromDart(common, "getErrorConfigUrls", null).value());

        TrackerComponent.sDnsConfigBaseUrl = dnsConfigUrl;
        dart.invokeFromDart(common, "setDnsOptHost", Collections.singletonMap("dnsOptHost", "alt.example"));
        dart.invokeFromDart(common, "setDnsOptHost", Collections.singletonMap("dnsOptHost", ""));
        assertEquals("alt.example", dart.invokeFromDart(common, "getDnsOptHost", null).value());
        // Only the host swaps; the config subdomain and the query stay.
        assertTrue(TrackerComponent.genDnsConfigUrl(main.get()).startsWith("https://ztapi.alt.example/time/getconfig?session=502000&cv="));
    }
}
