package com.talrivan.cupid;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.net.InetAddress;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockWebServer;

/** A MockWebServer on 127.0.0.1, and waiting for the app's background work. */
public final class LocalServer {

    private LocalServer() {
    }

    public static MockWebServer start() throws IOException {
        MockWebServer server = new MockWebServer();
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        return server;
    }

    /** http://127.0.0.1:port, without a trailing slash. */
    public static String host(MockWebServer server) {
        return "http://127.0.0.1:" + server.getPort();
    }

    /** Runs the main looper until the condition holds, for at most 10 seconds. */
    public static boolean await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }
}
