package com.obronix.common.core.common_plugin;

import static com.talrivan.cupid.VendorPluginsTest.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.obronix.common.baselibcomponent.util.LiveCommonStorage;
import com.obronix.common.nvwaconnsdk.api.NvwaConnSdk;
import com.obronix.common.nvwaconnsdk.impl.NvwaConnServiceImpl;
import com.quavatro.cyvozo.atom.AtomManager;
import com.talrivan.cupid.CupidLauncher;
import com.talrivan.cupid.LocalServer;
import com.talrivan.cupid.LongConnServer;
import com.talrivan.cupid.MainActivity;
import com.talrivan.cupid.flutter.FlutterEngineManager;
import com.talrivan.cupid.utils.PrivacyUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.net.conn.core.rsa.RsaUtil;
import app.sdk.connection.ConnectionHostManager;
import io.flutter.embedding.engine.dart.DartExecutor;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** Dart drives the long connection through the nvwa "common_plugin" and "connsdk_plugin" channels. */
@RunWith(RobolectricTestRunner.class)
public class NvwaPluginsTest {
    private DartExecutor dart;
    private final List<String> seen = new ArrayList<>();

    /** The arguments of the latest call Java made to Dart on the channel by that method, waiting for it. */
    private Map<?, ?> awaitCall(String channel, String method) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (DartExecutor.Outgoing o : dart.drainOutgoing(channel)) {
                seen.add(o.method);
                if (method.equals(o.method)) {
                    return o.arguments == null ? new HashMap<>() : (Map<?, ?>) o.arguments;
                }
            }
            Thread.sleep(100);
        }
        return null;
    }

    @Test
    public void dartBuildsLogsInSubscribesSendsAndLogsOut() throws Exception {
        try (LongConnServer server = new LongConnServer(); MockWebServer http = LocalServer.start()) {
            String config = new JSONObject().put("single_ips", new JSONArray().put("127.0.0.1:" + server.port())).toString();
            http.setDispatcher(new Dispatcher() {
                @Override
                public MockResponse dispatch(RecordedRequest request) {
                    return new MockResponse().setBody(config);
                }
            });
            Application app = RuntimeEnvironment.getApplication();
            app.getSharedPreferences("RSA-PREF", 0).edit().putInt("PUBLIC_ID", 5)
                    .putString("PUBLIC_KEY", RsaUtil.rotate(server.publicKey(), true)).commit();
            PrivacyUtils.setAgreed();
            CupidLauncher.onAppCreate();
            Robolectric.buildActivity(MainActivity.class).setup();
            dart = FlutterEngineManager.getInstance().getFlutterEngine().getDartExecutor();

            // build: the config poll reads LONG_CONNECTION_CONFIG under the host Dart names.
            dart.invokeFromDart("common_plugin", "build", map("appKey", "key", "session", 42, "cv", "1.0",
                    "host", LocalServer.host(http), "testHost", LocalServer.host(http), "isPublicEnv", 1));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertNotNull(LocalServer.take(http, "/api/conn/config"));
            assertEquals("1.0", AtomManager.getInstance().getAtomModel().cv);
            assertEquals("key", LiveCommonStorage.getAppKey());
            assertTrue(LocalServer.await(() -> String.valueOf(ConnectionHostManager.getHosts()).contains(":" + server.port())));

            // userDidLogin: the session opens for the uid, Dart hears of the login.
            dart.invokeFromDart("common_plugin", "userDidLogin", map("userID", 7, "session", "s7"));
            assertEquals(7, new JSONObject(server.await(LongConnServer.LOGIN).text).getLong("uid"));
            assertEquals(true, awaitCall("common_plugin", "onLoginResult").get("success"));
            assertEquals(1, Collections.frequency(seen, "onConnectSuccess"));

            // subscribeMessage: the room is subscribed; its message reaches Dart.
            DartExecutor.Reply subscribed = dart.invokeFromDart("connsdk_plugin", "subscribeMessage", map("subscribeID", "100106"));
            assertEquals(true, subscribed.value());
            assertNotNull(server.await(LongConnServer.ALIAS));
            server.push(LongConnServer.TOPIC, 0, "{\"b\":{\"ev\":\"nvwa.c.bd\"},\"liveid\":\"100106\","
                    + "\"ms\":[{\"tp\":\"nvwa.c.bd\",\"bd\":{\"c\":{\"text\":\"hi\"}}}]}");
            Map<?, ?> message = awaitCall("connsdk_plugin", "subscribeMessageCallBack");
            assertEquals("100106", message.get("subscribeID"));
            assertEquals("{\"text\":\"hi\"}", message.get("content"));

            // After unsubscribeMessage the room's messages no longer reach Dart; another room's still do.
            dart.invokeFromDart("connsdk_plugin", "subscribeMessage", map("subscribeID", "200"));
            dart.invokeFromDart("connsdk_plugin", "unsubscribeMessage", map("subscribeID", "100106"));
            server.push(LongConnServer.TOPIC, 0, "{\"b\":{\"ev\":\"nvwa.c.bd\"},\"liveid\":\"100106\","
                    + "\"ms\":[{\"tp\":\"nvwa.c.bd\",\"bd\":{\"c\":{\"text\":\"gone\"}}}]}");
            server.push(LongConnServer.TOPIC, 0, "{\"b\":{\"ev\":\"nvwa.c.bd\"},\"liveid\":\"200\","
                    + "\"ms\":[{\"tp\":\"nvwa.c.bd\",\"bd\":{\"c\":{\"text\":\"other\"}}}]}");
            assertEquals("200", awaitCall("connsdk_plugin", "subscribeMessageCallBack").get("subscribeID"));

            // sendMessageToScene: the server gets the content and its reply comes back as code 0.
            assertEquals(true, dart.invokeFromDart("connsdk_plugin", "sendMessageToScene",
                    map("targetID", "100106", "messageID", 5L, "content", map("text", "yo"))).value());
            assertTrue(server.await(LongConnServer.TOPIC).text.contains("\"yo\""));
            Map<?, ?> sent = awaitCall("connsdk_plugin", "sendMessageToSceneCallBack");
            assertEquals(5L, sent.get("messageID"));
            assertEquals(0, sent.get("code"));

            // A dropped socket is a break for Dart; userDidLogout drops the subscriptions.
            server.drop();
            assertNotNull(awaitCall("common_plugin", "onConnectBreak"));
            dart.invokeFromDart("common_plugin", "userDidLogout", null);
            assertTrue(((NvwaConnServiceImpl) NvwaConnSdk.getInstance().mNvwaConnService).mapConnMsgListener.isEmpty());
        }
    }

    private void startApp() {
        PrivacyUtils.setAgreed();
        CupidLauncher.onAppCreate();
        Robolectric.buildActivity(MainActivity.class).setup();
        dart = FlutterEngineManager.getInstance().getFlutterEngine().getDartExecutor();
    }

    @Test
    public void userDidLogoutAnswersDart() {
        startApp();
        assertTrue(dart.invokeFromDart("common_plugin", "userDidLogout", null).isSuccess());
    }

    @Test
    public void aMessageIdThatArrivesAsAnIntIsSent() {
        startApp();
        assertEquals(true, dart.invokeFromDart("connsdk_plugin", "sendMessageToScene",
                map("targetID", "100106", "messageID", 5, "content", map("text", "yo"))).value());
    }
}
