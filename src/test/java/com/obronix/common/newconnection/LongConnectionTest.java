package com.obronix.common.newconnection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.obronix.common.newconnection.api.NewConnectionService;
import com.talrivan.cupid.CupidLauncher;
import com.talrivan.cupid.LocalServer;
import com.talrivan.cupid.LongConnServer;
import com.talrivan.cupid.utils.PrivacyUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.Observable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import app.conn.handshake.HandshakeResult;
import app.conn.heartbeat.HeartbeatEvent;
import app.conn.payload.FrameHeader;
import app.conn.payload.SequencedPayload;
import app.msg.codes.CommandIds;
import com.obronix.common.baselibcomponent.base.BaseDataEntity;
import else_.import_.do_.else_.message.JsonCallback;
import else_.import_.do_.observer.PushEventBus;
import else_.import_.do_.observer.PushMessageListener;
import app.conn.session.BaseConnection;
import app.import_.connection.ConnectionFacade;
import app.login.LoginResultEvent;
import app.net.conn.core.rsa.RsaUtil;
import app.sdk.connection.ConnectionHostManager;
import app.sdk.lifecycle.registry.ServiceRegistry;
import conn.client.core.channel.ConnectionListener;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** The long connection, started as the app's connection service starts it, against local servers. */
@RunWith(RobolectricTestRunner.class)
public class LongConnectionTest {

    /** Collects the connection's events. */
    public static class Events implements ConnectionListener {
        final LinkedBlockingQueue<Object> events = new LinkedBlockingQueue<>();

        @Override
        public void onUserEvent(Object event) {
            events.add(event);
        }

        public <T> T next(Class<T> type) throws InterruptedException {
            return type.cast(LongConnServer.next(events, type::isInstance));
        }
    }

    /**
     * The app starts with consent, the service is configured as the Flutter "build" call does, the
     * config poll brings the host, then a user login opens the session.
     */
    public static NewConnectionService start(LongConnServer server, MockWebServer config, Events events) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("RSA-PREF", 0).edit().putInt("PUBLIC_ID", 5)
                .putString("PUBLIC_KEY", RsaUtil.rotate(server.publicKey(), true)).commit();
        String reply = new JSONObject().put("single_ips", new JSONArray().put("127.0.0.1:" + server.port()))
                .put("heartbeat_interval", 1).toString();
        config.enqueue(new MockResponse().setBody(reply));
        config.enqueue(new MockResponse().setBody(reply));
        PrivacyUtils.setAgreed();
        CupidLauncher.onAppCreate();
        NewConnectionService service = ServiceRegistry.getInstance().getService(NewConnectionService.class);
        service.setConnRefreshConfigData(app, 42, LocalServer.host(config) + "/conn/config", events);
        service.startRefreshConfig();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(config.takeRequest(10, TimeUnit.SECONDS).getPath().contains("session=42"));
        assertTrue(LocalServer.await(() -> String.valueOf(ConnectionHostManager.getHosts()).contains(":" + server.port())));
        return service;
    }

    @Test
    public void userLoginHandshakesLogsInAndHeartbeatsUntilStopped() throws Exception {
        Events events = new Events();
        try (LongConnServer server = new LongConnServer(); MockWebServer config = LocalServer.start()) {
            NewConnectionService service = start(server, config, events);
            service.start(7);

            LongConnServer.Packet handshake = server.await(LongConnServer.HANDSHAKE);
            assertNotNull(handshake);
            assertEquals(42, handshake.session);
            assertEquals("true", new JSONObject(handshake.header).getString("re-ack"));
            assertTrue(events.next(HandshakeResult.class).success);

            // The login body is RC4 under the session key the server handed out.
            LongConnServer.Packet login = server.await(LongConnServer.LOGIN);
            JSONObject body = new JSONObject(login.text);
            assertEquals(7, body.getLong("uid"));
            assertTrue(body.getJSONObject("bus_buf").length() > 0);
            assertTrue(events.next(LoginResultEvent.class).success);
            BaseConnection connection = ConnectionFacade.getInstance().getManager().getConnection();
            assertEquals("g1", connection.getGroupId());

            // The first ping goes 2 s after the start and is answered.
            assertNotNull(server.await(LongConnServer.PING));
            assertNotNull(events.next(HeartbeatEvent.class));

            service.stop();
            assertTrue(connection.isShutdown());
            assertNull(ConnectionFacade.getInstance().getManager().getConnection());
            assertTrue(LocalServer.await(() -> !connection.hasChannel()));

            // The next session takes the heartbeat interval the config poll brought (1 s).
            service.setConnRefreshConfigData(RuntimeEnvironment.getApplication(), 42, LocalServer.host(config) + "/conn/config", events);
            service.start(7);
            assertNotNull(server.await(LongConnServer.PING));
            long first = System.nanoTime();
            assertNotNull(server.await(LongConnServer.PING));
            assertTrue(System.nanoTime() - first < TimeUnit.SECONDS.toNanos(3));
            service.stop();
        }
    }

    @Test
    public void businessMessagesRoundTripAndRoomsAreSubscribedAndSynced() throws Exception {
        Events events = new Events();
        try (LongConnServer server = new LongConnServer(); MockWebServer config = LocalServer.start()) {
            NewConnectionService service = start(server, config, events);
            LinkedBlockingQueue<JSONObject> received = new LinkedBlockingQueue<>();
            service.registerMsgDataCenterObserver("chat.msg", "chat", received::add);
            service.start(7);
            assertTrue(events.next(LoginResultEvent.class).success);

            // A send carries a message id; the server's reply with that id reaches the callback.
            LinkedBlockingQueue<Object> replies = new LinkedBlockingQueue<>();
            service.send("chat.msg", "100106", new BaseDataEntity(), new JsonCallback() {
                @Override
                public void onSuccess(JSONObject reply) {
                    replies.add(reply);
                }

                @Override
                public void onFail(int code, Throwable cause) {
                    replies.add(code);
                }
            });
            JSONObject sent = new JSONObject(server.await(LongConnServer.TOPIC).text).getJSONObject("bus_buf");
            assertEquals("g1", sent.getString("gid"));
            String id = sent.getJSONObject("b").getString("id");
            assertEquals(id, ((JSONObject) LongConnServer.next(replies, r -> true)).getJSONObject("b").getString("id"));

            // Downlink: another group's message is dropped; ours and a gzip-compressed one arrive.
            String message = "{\"b\":{\"ev\":\"chat.msg\"},\"gid\":\"%s\",\"ms\":[{\"tp\":\"chat\",\"bd\":\"%s\"}]}";
            server.push(LongConnServer.TOPIC, 0, String.format(message, "g2", "other"));
            server.push(LongConnServer.TOPIC, 0, String.format(message, "g1", "hello"));
            java.io.ByteArrayOutputStream zipped = new java.io.ByteArrayOutputStream();
            try (java.util.zip.GZIPOutputStream gzip = new java.util.zip.GZIPOutputStream(zipped)) {
                gzip.write(String.format(message, "g1", "zipped").getBytes("UTF-8"));
            }
            server.send(CommandIds.msgCompressed.toUnsignedInt(), zipped.toByteArray());
            assertEquals("hello", LongConnServer.next(received, m -> true).getJSONArray("ms").getJSONObject(0).getString("bd"));
            assertEquals("zipped", LongConnServer.next(received, m -> true).getJSONArray("ms").getJSONObject(0).getString("bd"));

            // Room subscribe is acked; sync history names the room; unsubscribe goes out.
            service.subscribe("100106");
            byte[] subscribe = server.await(LongConnServer.ALIAS).body;
            assertEquals(0x100, ((subscribe[0] & 0xFF) << 8) | (subscribe[1] & 0xFF));
            assertTrue(new String(subscribe, "UTF-8").endsWith("topic_06\u0000\u0006100106"));
            SequencedPayload ack = events.next(SequencedPayload.class);
            assertTrue(ack.success);
            assertEquals("100106", ack.text);
            service.syncHistoryMsg("100106");
            assertEquals("100106", new JSONObject(server.await(CommandIds.msgJoinLive.toUnsignedInt()).header).getString("liveid"));
            service.unsubscribe("100106");
            assertEquals(0x02, server.await(LongConnServer.ALIAS).body[0]);
            service.stop();
        }
    }

    @Test
    public void serverRebootAndDroppedSocketBringANewHandshakeAndLogin() throws Exception {
        Events events = new Events();
        try (LongConnServer server = new LongConnServer(); MockWebServer config = LocalServer.start()) {
            NewConnectionService service = start(server, config, events);
            service.start(7);
            assertTrue(events.next(LoginResultEvent.class).success);
            assertNotNull(server.await(LongConnServer.LOGIN));
            // Retries are throttled on the (frozen) elapsed-time clock: let it run past the backoff.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

            // Server reboot code: handshake again on the same socket, then a login marked as reload.
            server.push(LongConnServer.TOPIC, 113, "{}");
            assertNotNull(server.await(LongConnServer.HANDSHAKE));
            assertTrue(new JSONObject(server.await(LongConnServer.LOGIN).text).getJSONObject("bus_buf").getBoolean("is_reload"));
            assertTrue(events.next(LoginResultEvent.class).success);

            // Dropped socket: a new connection, handshake and login.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            server.drop();
            assertNotNull(server.await(LongConnServer.HANDSHAKE));
            assertNotNull(server.await(LongConnServer.LOGIN));
            assertTrue(events.next(LoginResultEvent.class).success);
            assertTrue(server.accepted >= 2);
            service.stop();
        }
    }

    @Test
    public void withoutTcpServerTheOldConfigPollsHostAndARoomFallsBackToHttpPolling() throws Exception {
        Events events = new Events();
        try (MockWebServer http = LocalServer.start()) {
            int closedPort;
            try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
                closedPort = socket.getLocalPort();
            }
            String config = new JSONObject().put("single_ips", new JSONArray().put("127.0.0.1:" + closedPort))
                    .put("single_backup_uri", new JSONArray().put(LocalServer.host(http) + "/backup"))
                    .put("backup_connect_timeout", 1).toString();
            String message = "{\"b\":{\"ev\":\"room.msg\"},\"liveid\":\"100106\",\"ms\":[{\"tp\":\"gift\",\"bd\":\"hi\"}]}";
            http.setDispatcher(new Dispatcher() {
                @Override
                public MockResponse dispatch(RecordedRequest request) {
                    return new MockResponse().setBody(request.getPath().startsWith("/conn/config") ? config : message);
                }
            });
            Application app = RuntimeEnvironment.getApplication();
            PrivacyUtils.setAgreed();
            CupidLauncher.onAppCreate();
            NewConnectionService service = ServiceRegistry.getInstance().getService(NewConnectionService.class);
            service.init(42, app, LocalServer.host(http) + "/conn/config", events);
            assertTrue(LocalServer.await(() -> String.valueOf(ConnectionHostManager.getHosts()).contains(":" + closedPort)));
            LinkedBlockingQueue<JSONObject> received = new LinkedBlockingQueue<>();
            service.registerMsgDataCenterObserver("room.msg", "*", received::add);

            service.start(7);
            service.subscribe("100106");
            JSONObject got = LongConnServer.next(received, m -> true);
            assertEquals("hi", got.getJSONArray("ms").getJSONObject(0).getString("bd"));
            FrameHeader poll = events.next(FrameHeader.class);
            assertTrue(poll.success);
            assertEquals(1, poll.msgCount);
            RecordedRequest backup = LocalServer.take(http, "/backup");
            assertEquals("/backup?id=100106", backup.getPath());
            service.stop();
        }
    }

    @Test
    public void aPushAskingForAnAckIsAckedAndDeliveredOnceTheServerAnswers() throws Exception {
        Events events = new Events();
        try (LongConnServer server = new LongConnServer(); MockWebServer config = LocalServer.start()) {
            NewConnectionService service = start(server, config, events);
            LinkedBlockingQueue<Object> pushes = new LinkedBlockingQueue<>();
            PushEventBus.getInstance().addListener(new PushMessageListener() {
                @Override
                public void onNewMsg(JSONObject message) {
                }

                @Override
                public void update(Observable observable, Object message) {
                    pushes.add(message);
                }
            });
            service.start(7);
            assertTrue(events.next(LoginResultEvent.class).success);

            server.pushForAck("[{\"needack\":true,\"taskid\":\"t1\",\"body\":\"hi\"},{\"taskid\":\"t2\"}]");
            // The item without needack goes out at once; t1 waits for the ack's answer.
            assertEquals("t2", ((JSONObject) LongConnServer.next(pushes, m -> true)).getString("taskid"));
            JSONObject ack = new JSONObject(server.await(LongConnServer.PUSH_ACK).text);
            assertEquals(7, ack.getLong("uid"));
            assertEquals("t1", ack.getJSONArray("bus_buf").getJSONObject(0).getString("taskid"));
            assertEquals("hi", ((JSONObject) LongConnServer.next(pushes, m -> true)).getString("body"));
            service.stop();
        }
    }
}
