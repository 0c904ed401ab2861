package com.quavatro.cyvozo.network.quality;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quavatro.cyvozo.network.quality.track.NetworkLogManager;
import com.quavatro.cyvozo.network.quality.track.NetworkLogModel;
import com.quavatro.cyvozo.tracker.TrackerConfig;
import com.quavatro.cyvozo.tracker.Trackers;
import com.quavatro.cyvozo.tracker.send.base.SendCallback;
import com.talrivan.cupid.LocalServer;
import com.talrivan.cupid.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import app.lifecycle2.AppLifecycleTracker;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The HTTP quality log: a client with HttpEventListener.FACTORY logs each call, and the batch goes
 * to the tracker, which uploads it through the same client to a log server on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpEventListenerTest {
    private static final String FEED = "{\"items\":[1,2,3]}";

    private MockWebServer server;
    private OkHttpClient client;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return "/log/upload".equals(request.getRequestUrl().encodedPath())
                        ? new MockResponse().setBody("{\"dm_error\":0}")
                        : new MockResponse().setBody(FEED);
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        // Each test runs in a new application, so the lifecycle tracker registers on this one.
        AppLifecycleTracker.getInstance().application = null;
        AppLifecycleTracker.startedCount = 0;
        AppLifecycleTracker.getInstance().inBackground = true;
        NetworkLogManager.getInstance().clearNetworkLogModel();
        client = new OkHttpClient.Builder().eventListenerFactory(HttpEventListener.FACTORY).build();
        Trackers.getInstance().init(RuntimeEnvironment.getApplication(), new TestTrackerConfig(url("/log/upload"), client));
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        Trackers trackers = Trackers.getInstance();
        trackers.mSendMonitor.stopMonitor();
        trackers.mContext = null;
        trackers.mTrackerConfig = null;
        NetworkLogManager.getInstance().clearNetworkLogModel();
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getPort() + path;
    }

    private void get(String path) throws IOException {
        try (Response response = client.newCall(new Request.Builder().url(url(path)).build()).execute()) {
            response.body().string();
        }
    }

    /** Waits for the tracker upload and returns the moni_network event it carries. */
    private JSONObject uploadedEvent(CompletableFuture<Boolean> sent) throws Exception {
        RecordedRequest upload = server.takeRequest(10, TimeUnit.SECONDS);
        while (!"/log/upload".equals(upload.getRequestUrl().encodedPath())) {
            upload = server.takeRequest(10, TimeUnit.SECONDS);
        }
        assertEquals("POST", upload.getMethod());
        String lines = LocalServer.gunzip(upload);
        assertTrue(sent.get(10, TimeUnit.SECONDS));
        return new JSONObject(lines.trim());
    }

    private static CompletableFuture<Boolean> watchSend() {
        CompletableFuture<Boolean> sent = new CompletableFuture<>();
        Trackers.getInstance().mRealTimeSendStrategy.registerGlobalSendCallback(new SendCallback() {
            @Override
            public void onSuccess() {
                sent.complete(true);
            }

            @Override
            public void onFailure(String reason) {
                sent.complete(false);
            }

            @Override
            public void onRetry(String reason) {
            }
        });
        return sent;
    }

    @Test
    public void thirtyCallsAreLoggedAndSentAsOneMoniNetworkEvent() throws Exception {
        CompletableFuture<Boolean> sent = watchSend();
        for (int i = 0; i < NetworkLogManager.mLimit; i++) {
            get("/api/feed");
        }

        JSONObject event = uploadedEvent(sent);
        assertEquals("moni_network", event.getString("md_eid"));
        assertEquals("quality", event.getString("md_etype"));
        JSONArray logs = new JSONArray(event.getJSONObject("md_einfo").getString("net_infos"));
        assertEquals(NetworkLogManager.mLimit, logs.length());
        for (int i = 0; i < logs.length(); i++) {
            JSONObject log = logs.getJSONObject(i);
            assertEquals("200", log.getString("respCode"));
            assertEquals(String.valueOf(FEED.length()), log.getString("respSize"));
            assertEquals("GET", log.getString("reqMethod"));
            assertEquals("127.0.0.1", log.getString("reqHost"));
            assertEquals("/api/feed", log.getString("reqPath"));
            assertEquals("127.0.0.1", log.getString("ip"));
            assertTrue(Double.parseDouble(log.getString("0_total")) >= 0);
            assertTrue(Double.parseDouble(log.getString("5_req")) >= 0);
        }
        // The first call opened the connection, the others reused it.
        assertEquals("0", logs.getJSONObject(0).getString("conReused"));
        assertEquals("1", logs.getJSONObject(1).getString("conReused"));
        // The batch was cleared, and the upload itself (/log/upload) was not logged.
        assertEquals(0, NetworkLogManager.getInstance().getNetworkLogList().size());
    }

    // Rules the log rests on.

    @Test
    public void refusedConnectionIsLoggedWithTheConnectCode() throws Exception {
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            closedPort = socket.getLocalPort();
        }
        try {
            client.newCall(new Request.Builder().url("http://127.0.0.1:" + closedPort + "/x").build()).execute();
        } catch (ConnectException expected) {
        }
        NetworkLogModel log = NetworkLogManager.getInstance().getNetworkLogList().get(0);
        assertEquals(String.valueOf(HttpEventListener.CONNECT_EXCEPTION), log.respCode);
        assertEquals("/x", log.reqPath);
    }

    @Test
    public void goingToTheBackgroundSendsTheCallsLoggedSoFar() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        get("/api/feed");
        get("/api/other");
        CompletableFuture<Boolean> sent = watchSend();
        main.pause().stop();

        JSONArray logs = new JSONArray(uploadedEvent(sent).getJSONObject("md_einfo").getString("net_infos"));
        assertEquals(2, logs.length());
        assertEquals("/api/other", logs.getJSONObject(1).getString("reqPath"));
    }

    /** The host app's tracker settings; production code has no implementation of its own. */
    private static final class TestTrackerConfig implements TrackerConfig {
        private final String uploadUrl;
        private final OkHttpClient client;

        TestTrackerConfig(String uploadUrl, OkHttpClient client) {
            this.uploadUrl = uploadUrl;
            this.client = client;
        }

        @Override public String getCv() { return "cupid1.0.0"; }
        @Override public String getLc() { return "lc"; }
        @Override public String getAfid() { return ""; }
        @Override public String getSourceInfo() { return ""; }
        @Override public String getLogId() { return "1"; }
        @Override public String getUid() { return "42"; }
        @Override public String getMdPath() { return ""; }
        @Override public String getCC() { return "cc"; }
        @Override public String getDevi() { return ""; }
        @Override public String getSmid() { return ""; }
        @Override public String getBiz() { return ""; }
        @Override public boolean isDebuggable() { return false; }
        @Override public String getUploadUrl() { return uploadUrl; }
        @Override public int getRetryInterval() { return 30; }
        @Override public long getExceptedSingleFileSize() { return 1024 * 1024; }
        @Override public OkHttpClient getOkHttpClient() { return client; }
        @Override public HashMap<String, String> getExtras() { return new HashMap<>(); }
        @Override public String getAid() { return ""; }
        @Override public String getIcc() { return ""; }
        @Override public String getMtId() { return ""; }
        @Override public String getMtxId() { return ""; }
        @Override public String getOaid() { return ""; }
        @Override public String getNdid() { return ""; }
        @Override public String getMsid() { return ""; }
        @Override public String getMeid() { return ""; }
    }
}
