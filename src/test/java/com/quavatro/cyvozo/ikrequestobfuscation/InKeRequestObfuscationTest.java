package com.quavatro.cyvozo.ikrequestobfuscation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quavatro.cyvozo.atom.AtomManager;
import com.talrivan.cupid.CupidLauncher;
import com.talrivan.cupid.utils.PrivacyUtils;
import com.wellara.core.network.IKNetworkManager;
import com.wellara.core.network.api.NetworkCallbackV2;
import com.wellara.core.network.model.BaseRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.HttpUrl;
import okio.Buffer;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The obfuscation as IKNetworkManager installs it. The covered host comes from the code's own
 * constants at run time and is routed to 127.0.0.1 by the client's Dns.
 */
@RunWith(RobolectricTestRunner.class)
public class InKeRequestObfuscationTest {
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        // After consent the launcher starts the SDKs, the atom params among them.
        PrivacyUtils.setAgreed();
        CupidLauncher.onAppCreate();
        // The start handed the tracker's client to IKNetworkManager; this test builds the one init(Context) makes.
        IKNetworkManager.getInstance().mOkHttpClient = null;
        IKNetworkManager.getInstance().init(RuntimeEnvironment.getApplication());
        IKNetworkManager.getInstance().init(IKNetworkManager.getInstance().getClient().newBuilder()
                .dns(hostname -> Collections.singletonList(InetAddress.getByName("127.0.0.1")))
                .build());
        InKeRequestObfuscation.setGlobalEnable(true);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        InKeRequestObfuscation.setGlobalEnable(false);
    }

    private HttpUrl url(String host, String path, boolean atomParams) {
        HttpUrl.Builder builder = new HttpUrl.Builder().scheme("http").host(host).port(server.getPort()).encodedPath(path);
        if (atomParams) {
            for (Map.Entry<String, String> e : AtomManager.getInstance().getAtomModel().toNewMap().entrySet()) {
                builder.addQueryParameter(e.getKey(), e.getValue());
            }
        }
        return builder.setQueryParameter("uid", "7").build();
    }

    private String post(HttpUrl url, String json) throws Exception {
        BaseRequest req = new BaseRequest();
        req.reqUrl = url.toString();
        req.reqType = IKNetworkManager.REQ_TYPE.POST;
        req.buildType = IKNetworkManager.BUILD_TYPE.TEXT;
        req.reqBody = Collections.singletonMap("msg", json);
        CompletableFuture<String> done = new CompletableFuture<>();
        IKNetworkManager.getInstance().postAsyncHttp(req, new NetworkCallbackV2<String>() {
            @Override
            public void onFailure(int errCode, String message, Throwable throwable) {
                done.complete("failure:" + errCode);
            }

            @Override
            public void onSuccess(String msg, Headers rsp, String data) {
                done.complete(data);
            }
        });
        return done.get(10, TimeUnit.SECONDS);
    }

    /** RC4 with md5(head + salt) as the key, the way the code keys each part. */
    private static byte[] rc4(String head, byte[] data) {
        return Rc4.base(data, Utils.md5(head + InKeRequestObfuscation.salt));
    }

    private static Buffer encodedResponse(String... chunks) {
        String head = "wxyz";
        Buffer body = new Buffer().writeUtf8(head);
        for (String chunk : chunks) {
            byte[] encoded = Base64.getUrlEncoder().encode(rc4(head, chunk.getBytes(StandardCharsets.UTF_8)));
            body.write(ByteBuffer.allocate(4).putInt(encoded.length).array()).write(encoded);
        }
        return body;
    }

    @Test
    public void coveredHostIsRewrittenAndEncodedAndItsAnswerDecoded() throws Exception {
        server.enqueue(new MockResponse().setBody(encodedResponse("{\"dm_error\":0,", "\"text\":\"对缘\"}")));
        String host = Constants.apiMeeshowHost;
        HttpUrl original = url(host, "/api/user/info", true);

        assertEquals("{\"dm_error\":0,\"text\":\"对缘\"}", post(original, "hi"));

        RecordedRequest sent = server.takeRequest();
        // The path is two of the original segments and the uid.
        List<String> segments = sent.getRequestUrl().pathSegments();
        assertEquals(3, segments.size());
        assertTrue(Arrays.asList("api", "user", "info").containsAll(segments.subList(0, 2)));
        assertEquals("7", segments.get(2));
        // One query parameter: 4 chars of data, the 8-char key head, the version "10", the rest of the data.
        assertEquals(1, sent.getRequestUrl().querySize());
        String value = sent.getRequestUrl().queryParameterValue(0);
        assertEquals(InKeRequestObfuscation.version, value.substring(12, 14));
        String origin = new String(rc4(value.substring(4, 12),
                Base64.getUrlDecoder().decode(value.substring(0, 4) + value.substring(14))), StandardCharsets.UTF_8);
        assertTrue(origin.startsWith(host + "#7#"));
        assertTrue(origin.contains("uid=7"));
        assertTrue(origin.endsWith("#1"));
        // The body: a 4-char key head, then the URL-safe Base64 of the RC4 text.
        byte[] body = sent.getBody().readByteArray();
        String bodyHead = new String(body, 0, 4, StandardCharsets.US_ASCII);
        byte[] plain = rc4(bodyHead, Base64.getUrlDecoder().decode(Arrays.copyOfRange(body, 4, body.length)));
        assertArrayEquals("{\"msg\":\"hi\"}".getBytes(StandardCharsets.UTF_8), plain);
    }

    @Test
    public void readEndingInsideAChunkGivesTheBytesThatFitAndKeepsTheRest() throws Exception {
        String first = "a".repeat(6000);
        String second = "b".repeat(6000);
        Buffer raw = encodedResponse(first, second);
        raw.skip(4);
        DecodedResponseBody.DecodedSource source = new DecodedResponseBody.DecodedSource(raw, Utils.md5("wxyz" + InKeRequestObfuscation.salt));

        Buffer sink = new Buffer();
        assertEquals(8192, source.read(sink, 8192));
        assertEquals(first + second.substring(0, 2192), sink.readUtf8());
        assertEquals(3808, source.read(sink, 8192));
        assertEquals(second.substring(2192), sink.readUtf8());
    }

    // Rules the obfuscation rests on.

    @Test
    public void requestWithoutAtomParamsOrToAnotherHostGoesOutAsItIs() throws Exception {
        server.enqueue(new MockResponse().setBody("plain"));
        assertEquals("plain", post(url(Constants.apiMeeshowHost, "/api/user/info", false), "a"));
        RecordedRequest noAtom = server.takeRequest();
        assertEquals("/api/user/info", noAtom.getRequestUrl().encodedPath());
        assertEquals("{\"msg\":\"a\"}", noAtom.getBody().readUtf8());

        server.enqueue(new MockResponse().setBody("plain"));
        assertEquals("plain", post(url("127.0.0.1", "/api/user/info", true), "b"));
        RecordedRequest otherHost = server.takeRequest();
        assertEquals("/api/user/info", otherHost.getRequestUrl().encodedPath());
        assertEquals("7", otherHost.getRequestUrl().queryParameter("uid"));
        assertEquals("{\"msg\":\"b\"}", otherHost.getBody().readUtf8());
    }
}
