package com.wellara.core.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.wellara.core.network.api.NetworkCallbackV2;
import com.wellara.core.network.api.NetworkCallbackV3;
import com.wellara.core.network.api.ProgressListenerV3;
import com.wellara.core.network.http.UploadRequest;
import com.wellara.core.network.model.BaseModel;
import com.wellara.core.network.model.BaseRequest;
import com.wellara.core.network.model.BaseResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.Response;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

/** IKNetworkManager as the app sets it up (init with the application), against a server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class IKNetworkManagerTest {
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        IKNetworkManager.getInstance().init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        IKNetworkManager.getInstance().mOkHttpClient = null;
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getPort() + path;
    }

    private BaseRequest request(String path, IKNetworkManager.BUILD_TYPE buildType) {
        BaseRequest req = new BaseRequest();
        req.reqUrl = url(path);
        req.buildType = buildType;
        return req;
    }

    private static <T> T await(CompletableFuture<T> f) throws Exception {
        return f.get(10, TimeUnit.SECONDS);
    }

    /** Completes with the result on success and with "failure:<code>" on failure. */
    private static IKNetworkManager.NetworkCallback<Object> callback(CompletableFuture<Object> f) {
        return new IKNetworkManager.NetworkCallback<Object>() {
            @Override
            public void onSuccess(Object result) {
                f.complete(result);
            }

            @Override
            public void onFailure(int exception) {
                f.complete("failure:" + exception);
            }
        };
    }

    @Test
    public void networkCallbackGetParsesTheModelAndPostHandsOverTheText() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"dm_error\":0,\"error_msg\":\"fine\"}"));
        CompletableFuture<Object> got = new CompletableFuture<>();
        IKNetworkManager.getInstance().getAsyncHttp(request("/conf", null), new BaseResponse<>(BaseModel.class), callback(got));
        BaseModel model = (BaseModel) await(got);
        assertTrue(model.isSuccess());
        assertEquals("fine", model.error_msg);
        RecordedRequest get = server.takeRequest();
        assertEquals("GET", get.getMethod());
        assertEquals("/conf", get.getRequestUrl().encodedPath());

        server.enqueue(new MockResponse().setBody("plain answer"));
        BaseRequest post = request("/send", IKNetworkManager.BUILD_TYPE.TEXT);
        post.reqBody = Collections.singletonMap("k", "v");
        post.needParse = false;
        CompletableFuture<Object> posted = new CompletableFuture<>();
        IKNetworkManager.getInstance().postAsyncHttp(post, new BaseResponse<>(BaseModel.class), callback(posted));
        assertEquals("plain answer", await(posted));
        RecordedRequest sent = server.takeRequest();
        assertEquals("POST", sent.getMethod());
        assertEquals("{\"k\":\"v\"}", sent.getBody().readUtf8());
    }

    @Test
    public void callbackV2ParsesTheModelOfItsTypeArgument() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"dm_error\":7,\"error_msg\":\"no\"}").addHeader("X-Trace-Id", "t-1"));
        BaseRequest post = request("/v2", IKNetworkManager.BUILD_TYPE.JSON);
        post.reqBody = Collections.singletonMap("id", 3);
        post.headers = Collections.singletonMap("X-App", "cupid");
        CompletableFuture<Object[]> got = new CompletableFuture<>();
        IKNetworkManager.getInstance().postAsyncHttp(post, new NetworkCallbackV2<BaseModel>() {
            @Override
            public void onFailure(int errCode, String message, Throwable throwable) {
                got.completeExceptionally(new AssertionError(errCode + " " + message));
            }

            @Override
            public void onSuccess(String msg, Headers rsp, BaseModel data) {
                got.complete(new Object[]{msg, rsp, data});
            }
        });
        Object[] result = await(got);
        assertEquals("t-1", result[0]);
        assertEquals("t-1", ((Headers) result[1]).get("X-Trace-Id"));
        BaseModel model = (BaseModel) result[2];
        assertEquals(7, model.dm_error);
        assertEquals("no", model.error_msg);
        RecordedRequest sent = server.takeRequest();
        assertEquals("{\"id\":3}", sent.getBody().readUtf8());
        assertEquals("cupid", sent.getHeader("X-App"));
        assertTrue(sent.getHeader("Content-Type").startsWith("application/json"));
    }

    @Test
    public void callbackV3GetsTheHttpCode() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(202).setBody("accepted"));
        CompletableFuture<Object[]> got = new CompletableFuture<>();
        IKNetworkManager.getInstance().getAsyncHttp(request("/v3", null), new NetworkCallbackV3<String>() {
            @Override
            public void onFailure(int errCode, String message, Throwable throwable) {
                got.completeExceptionally(new AssertionError(errCode + " " + message));
            }

            @Override
            public void onSuccess(String msg, int errCode, Headers rsp, String data) {
                got.complete(new Object[]{errCode, data});
            }
        });
        Object[] result = await(got);
        assertEquals(202, result[0]);
        assertEquals("accepted", result[1]);
    }

    @Test
    public void byteBodyIsSentAsItIsAndByteResultsComeBackRaw() throws Exception {
        byte[] payload = {0x1f, (byte) 0x8b, 0, 1, 2, (byte) 0xff};
        server.enqueue(new MockResponse().setBody(new okio.Buffer().write(new byte[]{9, 8, 7})));
        BaseRequest post = request("/bytes", IKNetworkManager.BUILD_TYPE.BYTE);
        post.extInfo = new HashMap<>();
        post.extInfo.put("bytes", payload);
        CompletableFuture<Object> got = new CompletableFuture<>();
        IKNetworkManager.getInstance().postAsyncHttp(post, new BaseResponse<>(byte[].class), callback(got));
        assertArrayEquals(new byte[]{9, 8, 7}, (byte[]) await(got));
        assertArrayEquals(payload, server.takeRequest().getBody().readByteArray());
    }

    @Test
    public void byteResultCutShortGivesTheHttpExceptionCode() throws Exception {
        server.enqueue(new MockResponse().setBody(new okio.Buffer().write(new byte[4096]))
                .setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY));
        CompletableFuture<Object> got = new CompletableFuture<>();
        IKNetworkManager.getInstance().getAsyncHttp(request("/bytes", null), new BaseResponse<>(byte[].class), callback(got));
        assertEquals("failure:" + IKNetworkManager.HTTP_EXCEPTION, await(got));
    }

    @Test
    public void putUploadReportsProgressUpToDoneThenFinishes() throws Exception {
        File file = File.createTempFile("upload", ".bin");
        byte[] content = new byte[5000];
        for (int i = 0; i < content.length; i++) {
            content[i] = (byte) i;
        }
        Files.write(file.toPath(), content);
        server.enqueue(new MockResponse().addHeader("X-Trace-Id", "up-1"));
        UploadRequest upload = new UploadRequest();
        upload.reqUrl = url("/upload");
        upload.filePath = file.getPath();
        upload.contentType = "application/octet-stream";
        List<long[]> progress = Collections.synchronizedList(new ArrayList<>());
        CompletableFuture<String> finished = new CompletableFuture<>();
        IKNetworkManager.getInstance().putAsyncHttp(upload, new ProgressListenerV3() {
            @Override
            public void onStart() {
                progress.add(new long[]{-1});
            }

            @Override
            public void onProgress(long currentByteCount, long totalBytes, boolean done, int wait) {
                progress.add(new long[]{currentByteCount, totalBytes, done ? 1 : 0});
            }

            @Override
            public void onFinished(String tag, Response result) {
                finished.complete(tag + " " + result.code());
            }

            @Override
            public void onFailure(int tag, String errorCode) {
                finished.complete("failure:" + tag);
            }
        });
        assertEquals("up-1 200", await(finished));
        RecordedRequest put = server.takeRequest();
        assertEquals("PUT", put.getMethod());
        assertArrayEquals(content, put.getBody().readByteArray());
        assertEquals(-1, progress.get(0)[0]);
        long[] last = progress.get(progress.size() - 1);
        assertArrayEquals(new long[]{5000, 5000, 1}, last);
        for (int i = 1; i < progress.size() - 1; i++) {
            assertEquals(0, progress.get(i)[2]);
            assertTrue(progress.get(i)[0] < progress.get(i + 1)[0]);
        }
    }

    @Test
    public void refusedConnectionGivesTheHttpExceptionCode() throws Exception {
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            closedPort = socket.getLocalPort();
        }
        BaseRequest req = new BaseRequest();
        req.reqUrl = "http://127.0.0.1:" + closedPort + "/gone";
        CompletableFuture<Object[]> got = new CompletableFuture<>();
        IKNetworkManager.getInstance().getAsyncHttp(req, new NetworkCallbackV2<String>() {
            @Override
            public void onFailure(int errCode, String message, Throwable throwable) {
                got.complete(new Object[]{errCode, throwable});
            }

            @Override
            public void onSuccess(String msg, Headers rsp, String data) {
                got.completeExceptionally(new AssertionError("success: " + data));
            }
        });
        Object[] result = await(got);
        assertEquals(IKNetworkManager.HTTP_EXCEPTION, result[0]);
        assertTrue(result[1] instanceof java.net.ConnectException);
    }

    // Rules the jobs rest on.

    @Test
    public void bodyThatIsNoModelGivesTheParseCode() throws Exception {
        server.enqueue(new MockResponse().setBody("<html>gateway</html>"));
        CompletableFuture<Object> got = new CompletableFuture<>();
        IKNetworkManager.getInstance().postAsyncHttp(request("/bad", IKNetworkManager.BUILD_TYPE.JSON), new NetworkCallbackV2<BaseModel>() {
            @Override
            public void onFailure(int errCode, String message, Throwable throwable) {
                got.complete(errCode);
            }

            @Override
            public void onSuccess(String msg, Headers rsp, BaseModel data) {
                got.complete(data);
            }
        });
        assertEquals(IKNetworkManager.PARSE_EXCEPTION, await(got));
    }

    @Test
    public void moreThanOneByteBodyGivesTheBuildCode() throws Exception {
        BaseRequest post = request("/bytes", IKNetworkManager.BUILD_TYPE.BYTE);
        post.extInfo = new HashMap<>();
        post.extInfo.put("a", new byte[]{1});
        post.extInfo.put("b", new byte[]{2});
        CompletableFuture<Object> got = new CompletableFuture<>();
        IKNetworkManager.getInstance().postAsyncHttp(post, new BaseResponse<>(byte[].class), callback(got));
        assertEquals("failure:" + IKNetworkManager.BUILD_REQUEST_EXCEPTION, await(got));
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void uploadAnsweredWithAnErrorStatusGivesTheResultCode() throws Exception {
        File file = File.createTempFile("upload", ".txt");
        Files.write(file.toPath(), "abc".getBytes());
        server.enqueue(new MockResponse().setResponseCode(500).addHeader("X-Trace-Id", "up-2"));
        UploadRequest upload = new UploadRequest();
        upload.reqUrl = url("/upload");
        upload.filePath = file.getPath();
        upload.contentType = "text/plain";
        CompletableFuture<String> got = new CompletableFuture<>();
        IKNetworkManager.getInstance().putAsyncHttp(upload, new ProgressListenerV3() {
            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(long currentByteCount, long totalBytes, boolean done, int wait) {
            }

            @Override
            public void onFinished(String tag, Response result) {
                got.complete("finished");
            }

            @Override
            public void onFailure(int tag, String errorCode) {
                got.complete(tag + " " + errorCode);
            }
        });
        String result = await(got);
        assertNotNull(result);
        assertEquals(IKNetworkManager.RESULT_EXCEPTION + " Result Error, traceId = up-2", result);
    }
}
