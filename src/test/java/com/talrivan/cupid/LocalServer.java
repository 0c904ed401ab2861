package com.talrivan.cupid;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.net.InetAddress;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.zip.GZIPInputStream;

import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Okio;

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

    /** The next request whose path starts with the prefix (others are passed over), or null after 10 s without one. */
    public static RecordedRequest take(MockWebServer server, String pathPrefix) throws InterruptedException {
        RecordedRequest request;
        do {
            request = server.takeRequest(10, TimeUnit.SECONDS);
        } while (request != null && !request.getPath().startsWith(pathPrefix));
        return request;
    }

    /** A request's gzip body, as text. */
    public static String gunzip(RecordedRequest request) throws IOException {
        return Okio.buffer(Okio.source(new GZIPInputStream(request.getBody().inputStream()))).readUtf8();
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
