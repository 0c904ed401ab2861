/*
 * Checks the request signer that IKNetworkManager.init installs. A signed request gains
 * sign_from=android in its query, a millisecond Client-TimeStamp header, and an Authorization
 * header of the form "InkeV1 appid:sign". The sign is recomputed here from the manifest metadata
 * and the request as it arrived. POST and GET are checked this way, and a PUT upload must carry
 * neither the header nor the parameter. Requests go to a MockWebServer on loopback, and callbacks
 * complete futures that the test waits on.
 */
package com.quavatro.cyvozo.iknetworksigner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.wellara.core.network.IKNetworkManager;
import com.wellara.core.network.api.NetworkCallbackV2;
import com.wellara.core.network.api.ProgressListenerV3;
import com.wellara.core.network.http.UploadRequest;
import com.wellara.core.network.model.BaseRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Collections;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.Headers;
import okhttp3.Response;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** The signer as IKNetworkManager installs it, keyed by the manifest's ik_appid and ik_token. */
@RunWith(RobolectricTestRunner.class)
public class IKSecureSignInterceptorTest {
    private MockWebServer server;
    private Application app;
    private Bundle meta;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        // Port 0 lets the system pick a free port, which url() reads back.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        app = RuntimeEnvironment.getApplication();
        // This bundle holds the same ik_appid and ik_token the signer uses, so the expected header
        // is built from identical values.
        meta = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA).metaData;
        // init installs the signer, so it must run before any request is sent.
        IKNetworkManager.getInstance().init(app);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getPort() + path;
    }

    /** HMAC-SHA1 (key ik_token) over "package \n md5(body) \n METHOD \n time \n query", Base64. */
    private String expectedSign(String body, String method, String timeStamp, String query) throws Exception {
        // An empty body puts an empty field where the Base64 MD5 would go; GET is signed this way.
        String bodyHash = body.isEmpty() ? "" : Base64.getEncoder().encodeToString(
                MessageDigest.getInstance("MD5").digest(body.getBytes(StandardCharsets.UTF_8)));
        String text = app.getPackageName() + "\n" + bodyHash + "\n" + method + "\n" + timeStamp + "\n" + query;
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(meta.getString("ik_token").getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        return Base64.getEncoder().encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    private void send(BaseRequest req) throws Exception {
        CompletableFuture<String> done = new CompletableFuture<>();
        // Success completes the future with the body, and failure with "failure:" plus the code,
        // so a failed request shows its code in the assertion.
        NetworkCallbackV2<String> callback = new NetworkCallbackV2<String>() {
            @Override
            public void onFailure(int errCode, String message, Throwable throwable) {
                done.complete("failure:" + errCode);
            }

            @Override
            public void onSuccess(String msg, Headers rsp, String data) {
                done.complete(data);
            }
        };
        // Only POST goes through postAsyncHttp; any other reqType, including the null of a fresh
        // BaseRequest, is sent as a GET.
        if (req.reqType == IKNetworkManager.REQ_TYPE.POST) {
            IKNetworkManager.getInstance().postAsyncHttp(req, callback);
        } else {
            IKNetworkManager.getInstance().getAsyncHttp(req, callback);
        }
        // Waits up to ten seconds. The mock replies "ok", so any other value means the request
        // failed.
        assertEquals("ok", done.get(10, TimeUnit.SECONDS));
    }

    @Test
    public void postIsSignedWithTheManifestKeys() throws Exception {
        server.enqueue(new MockResponse().setBody("ok"));
        BaseRequest post = new BaseRequest();
        post.reqUrl = url("/user/info?uid=42");
        post.reqType = IKNetworkManager.REQ_TYPE.POST;
        post.buildType = IKNetworkManager.BUILD_TYPE.JSON;
        post.reqBody = Collections.singletonMap("nick", "cupid");
        send(post);

        RecordedRequest sent = server.takeRequest();
        // The signer adds sign_from and keeps the uid from the given URL.
        assertEquals("android", sent.getRequestUrl().queryParameter("sign_from"));
        assertEquals("42", sent.getRequestUrl().queryParameter("uid"));
        String timeStamp = sent.getHeader("Client-TimeStamp");
        // The timestamp must lie within a minute of the test's clock, which shows it is the
        // current time in milliseconds.
        assertTrue(Math.abs(System.currentTimeMillis() - Long.parseLong(timeStamp)) < 60_000);
        String query = sent.getRequestUrl().encodedQuery();
        // The body is read back exactly as sent, so the hash covers the JSON as serialized.
        assertEquals("InkeV1 " + meta.getString("ik_appid") + ":" + expectedSign(sent.getBody().readUtf8(), "POST", timeStamp, query),
                sent.getHeader("Authorization"));
    }

    // Rules the signing rests on.

    @Test
    public void getIsSignedWithoutBodyHashAndPutIsLeftUnsigned() throws Exception {
        server.enqueue(new MockResponse().setBody("ok"));
        BaseRequest get = new BaseRequest();
        get.reqUrl = url("/feed");
        // With no reqType and no body this goes out as a GET, and the only query signed is the
        // added sign_from=android.
        send(get);
        RecordedRequest signed = server.takeRequest();
        String timeStamp = signed.getHeader("Client-TimeStamp");
        assertEquals("InkeV1 " + meta.getString("ik_appid") + ":" + expectedSign("", "GET", timeStamp, "sign_from=android"),
                signed.getHeader("Authorization"));

        File file = File.createTempFile("sign", ".txt");
        Files.write(file.toPath(), "abc".getBytes());
        server.enqueue(new MockResponse());
        UploadRequest upload = new UploadRequest();
        upload.reqUrl = url("/upload");
        upload.filePath = file.getPath();
        upload.contentType = "text/plain";
        CompletableFuture<Integer> done = new CompletableFuture<>();
        IKNetworkManager.getInstance().putAsyncHttp(upload, new ProgressListenerV3() {
            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(long currentByteCount, long totalBytes, boolean done, int wait) {
            }

            @Override
            public void onFinished(String tag, Response result) {
                // A PUT that reaches the server completes with its HTTP status, and a failure
                // completes with its tag, so 200 shows the upload went through.
                done.complete(result.code());
            }

            @Override
            public void onFailure(int tag, String errorCode) {
                done.complete(tag);
            }
        });
        assertEquals(Integer.valueOf(200), done.get(10, TimeUnit.SECONDS));
        RecordedRequest put = server.takeRequest();
        // No Authorization header and no sign_from: the signer leaves PUT alone.
        assertNull(put.getHeader("Authorization"));
        assertNull(put.getRequestUrl().queryParameter("sign_from"));
    }
}
