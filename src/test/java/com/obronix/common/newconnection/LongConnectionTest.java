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

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import app.conn.handshake.HandshakeResult;
import app.conn.heartbeat.HeartbeatEvent;
import app.conn.session.BaseConnection;
import app.import_.connection.ConnectionFacade;
import app.login.LoginResultEvent;
import app.net.conn.core.rsa.RsaUtil;
import app.sdk.lifecycle.registry.ServiceRegistry;
import conn.client.core.channel.ConnectionListener;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/** The long connection, started as the app's connection service starts it, against local servers. */
@RunWith(RobolectricTestRunner.class)
public class LongConnectionTest {

    /** Collects the connection's events. */
    static class Events implements ConnectionListener {
        final LinkedBlockingQueue<Object> events = new LinkedBlockingQueue<>();

        @Override
        public void onUserEvent(Object event) {
            events.add(event);
        }

        <T> T next(Class<T> type) throws InterruptedException {
            for (Object e; (e = events.poll(10, TimeUnit.SECONDS)) != null; ) {
                if (type.isInstance(e)) {
                    return type.cast(e);
                }
            }
            return null;
        }
    }

    /**
     * The app starts with consent, the service is configured as the Flutter "build" call does, the
     * config poll brings the host, then a user login opens the session.
     */
    static NewConnectionService start(LongConnServer server, MockWebServer config, Events events) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("RSA-PREF", 0).edit().putInt("PUBLIC_ID", 5)
                .putString("PUBLIC_KEY", RsaUtil.rotate(server.publicKey(), true)).commit();
        config.enqueue(new MockResponse().setBody(new JSONObject()
                .put("single_ips", new org.json.JSONArray().put("127.0.0.1:" + server.port())).toString()));
        PrivacyUtils.setAgreed();
        CupidLauncher.onAppCreate();
        NewConnectionService service = ServiceRegistry.getInstance().getService(NewConnectionService.class);
        service.setConnRefreshConfigData(app, 42, LocalServer.host(config) + "/conn/config", events);
        service.startRefreshConfig();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(config.takeRequest(10, TimeUnit.SECONDS).getPath().contains("session=42"));
        assertTrue(LocalServer.await(() -> String.valueOf(app.getSharedPreferences("connection", 0)
                .getString("Connection", "")).contains(":" + server.port())));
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
        }
    }
}
