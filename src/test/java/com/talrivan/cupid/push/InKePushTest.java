package com.talrivan.cupid.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obronix.common.newconnection.LongConnectionTest;
import com.obronix.common.newconnection.api.NewConnectionService;
import com.talrivan.cupid.LocalServer;
import com.talrivan.cupid.LongConnServer;
import com.talrivan.cupid.flutter.FlutterEngineManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import app.login.LoginResultEvent;
import io.flutter.embedding.engine.dart.DartExecutor;
import okhttp3.mockwebserver.MockWebServer;

/** The in-house push channel over the long connection. */
@RunWith(RobolectricTestRunner.class)
public class InKePushTest {

    @Test
    public void aPushOnTheLongConnectionReachesDartOnce() throws Exception {
        PushTest.homeIs("com.miui.home");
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
}
