package com.talrivan.network.talrivan_network;

import static com.talrivan.cupid.VendorPluginsTest.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.Gson;
import com.quavatro.cyvozo.ikdnsoptimize.core.DnsConfigHelper;
import com.quavatro.cyvozo.logger.IKLog;
import com.talrivan.cupid.CupidLauncher;
import com.talrivan.cupid.MainActivity;
import com.talrivan.cupid.flutter.FlutterEngineManager;
import com.talrivan.cupid.utils.PrivacyUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import io.flutter.embedding.engine.dart.DartExecutor;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/** Dart's HTTP through the talrivan_network channel of the app's engine, against a server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class TalrivanNetworkTest {
    private static final String CHANNEL = "talrivan_network";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final MockWebServer server = new MockWebServer();
    private DartExecutor dart;

    @Before
    public void startAppAndServer() throws Exception {
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        Robolectric.buildActivity(MainActivity.class).setup();
        dart = FlutterEngineManager.getInstance().getFlutterEngine().getDartExecutor();
    }

    @After
    public void resetProcessState() throws Exception {
        server.shutdown();
        IKLog.getLoggerConfig().showLog = true;
        FlutterHttp.sIsEnableCertificate = false;
        FlutterHttp.sErrorCount = 0;
        DnsConfigHelper.getInstance().enableByUser = true;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A Dart call whose reply may come from a worker thread or be posted to the main looper. */
    private DartExecutor.Reply call(String method, Map<String, Object> args) throws InterruptedException {
        DartExecutor.Reply reply = dart.invokeFromDart(CHANNEL, method, args);
        for (int i = 0; i < 200 && reply.isPending(); i++) {
            reply.await(50);
            idle();
        }
        return reply;
    }

    private Map<String, Object> request(String path) {
        Map<String, Object> args = new HashMap<>();
        args.put("url", server.url(path).toString());
        args.put("connectTimeout", 3000);
        args.put("readTimeout", 5000);
        args.put("writeTimeout", 5000);
        return args;
    }

    @Test
    public void getPostPutAndUploadReachTheServerAndReplyWithTheBody() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"dm_error\":0,\"uid\":42}"));
        Map<String, Object> get = request("/user/info");
        get.put("headers", map("X-Token", "t1"));
        get.put("queryParams", map("uid", 42));
        assertEquals("{\"dm_error\":0,\"uid\":42}", call("get", get).value());
        RecordedRequest recorded = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("GET", recorded.getMethod());
        assertEquals("/user/info?&uid=42", recorded.getPath());
        assertEquals("t1", recorded.getHeader("X-Token"));

        server.enqueue(new MockResponse().setBody("posted"));
        Map<String, Object> post = request("/user/update");
        post.put("body", map("nick", "对缘"));
        post.put("queryParams", map("v", 1));
        post.put("headers", map("X-Token", "t2"));
        assertEquals("posted", call("post", post).value());
        recorded = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("POST", recorded.getMethod());
        assertEquals("/user/update?&v=1", recorded.getPath());
        assertEquals("application/json; charset=utf-8", recorded.getHeader("Content-Type"));
        assertEquals("{\"nick\":\"对缘\"}", recorded.getBody().readUtf8());
        assertEquals("t2", recorded.getHeader("X-Token"));

        // Bytes go as a stream, not as JSON.
        server.enqueue(new MockResponse().setBody("bytes"));
        Map<String, Object> postBytes = request("/raw");
        postBytes.put("body", new byte[]{1, 2, 3});
        assertEquals("bytes", call("post", postBytes).value());
        recorded = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("application/octet-stream; charset=utf-8", recorded.getHeader("Content-Type"));
        assertEquals(3, recorded.getBodySize());

        server.enqueue(new MockResponse().setBody("put"));
        Map<String, Object> put = request("/user/tags");
        put.put("body", map("tags", "a"));
        assertEquals("put", call("put", put).value());
        recorded = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("PUT", recorded.getMethod());
        assertEquals("{\"tags\":\"a\"}", recorded.getBody().readUtf8());

        // upload posts the file itself as the body.
        File file = folder.newFile("log.txt");
        Files.write(file.toPath(), "line".getBytes(StandardCharsets.UTF_8));
        server.enqueue(new MockResponse().setBody("uploaded"));
        Map<String, Object> upload = request("/log");
        upload.put("filePath", file.getPath());
        assertEquals("uploaded", call("upload", upload).value());
        recorded = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("POST", recorded.getMethod());
        assertEquals("line", recorded.getBody().readUtf8());

        // A status outside 2xx answers with an empty body.
        server.enqueue(new MockResponse().setResponseCode(500).setBody("server error page"));
        DartExecutor.Reply failed = call("get", request("/broken"));
        assertTrue(failed.isSuccess());
        assertEquals("", failed.value());
    }

    @Test
    public void readTimeoutFromDartLimitsTheWaitForTheResponse() throws Exception {
        // The app's start hands FlutterHttp's own client to the client manager.
        PrivacyUtils.setAgreed();
        CupidLauncher.onAppCreate();
        // The answer comes after 1 s: a 300 ms read timeout ends the call, a long write timeout does not.
        server.enqueue(new MockResponse().setBody("late").setHeadersDelay(1, TimeUnit.SECONDS));
        Map<String, Object> get = request("/slow");
        get.put("readTimeout", 300);
        get.put("writeTimeout", 30000);
        DartExecutor.Reply reply = call("get", get);
        assertTrue(reply.toString(), reply.isError());
        assertEquals("-3", reply.errorCode());
        assertEquals("连接超时，请保障网络畅通再重试", reply.errorMessage());
        for (String url : FlutterHttp.sTimeoutRequestMap.keySet()) {
            assertFalse(url, url.contains("/slow"));
        }

        // Without its own timeouts the call waits with the client's.
        server.enqueue(new MockResponse().setBody("late").setHeadersDelay(1, TimeUnit.SECONDS));
        get.remove("readTimeout");
        get.remove("writeTimeout");
        get.remove("connectTimeout");
        assertEquals("late", call("get", get).value());
    }

    @Test
    public void refusedConnectionRepliesTheConnectErrorAndTheFourthTurnsDnsOptimisationOff() throws Exception {
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            closedPort = socket.getLocalPort();
        }
        Map<String, Object> get = request("/x");
        get.put("url", "http://127.0.0.1:" + closedPort + "/x");
        for (int i = 1; i <= 4; i++) {
            assertTrue(DnsConfigHelper.getInstance().isEnableDNS());
            DartExecutor.Reply reply = call("get", get);
            assertTrue(reply.toString(), reply.isError());
            assertEquals("-1", reply.errorCode());
            assertEquals("连接失败，请检查手机是否已联网", reply.errorMessage());
            assertTrue(((String) reply.errorDetails()).contains("ConnectException"));
        }
        // The switch follows the reply on the worker thread.
        for (int i = 0; i < 100 && DnsConfigHelper.getInstance().isEnableDNS(); i++) {
            Thread.sleep(10);
        }
        assertFalse(DnsConfigHelper.getInstance().isEnableDNS());
    }

    @Test
    public void downloadWritesTheFileAndRepliesTheUrl() throws Exception {
        byte[] content = new byte[5000];
        for (int i = 0; i < content.length; i++) {
            content[i] = (byte) i;
        }
        server.enqueue(new MockResponse().setBody(new Buffer().write(content)));
        File target = new File(folder.getRoot(), "gifts/pack.zip");
        Map<String, Object> download = request("/gift/pack.zip");
        download.put("filePath", target.getPath());

        DartExecutor.Reply reply = call("download", download);

        assertEquals(server.url("/gift/pack.zip").toString(), reply.value());
        assertTrue(java.util.Arrays.equals(content, Files.readAllBytes(target.toPath())));
    }

    @Test
    public void downloadOfAMissingFileRepliesAnErrorAndWritesNothing() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(404).setBody("not found"));
        File target = new File(folder.getRoot(), "gifts/gone.zip");
        Map<String, Object> download = request("/gift/gone.zip");
        download.put("filePath", target.getPath());

        DartExecutor.Reply reply = call("download", download);

        assertTrue(reply.toString(), reply.isError());
        assertFalse(target.exists());
    }

    @Test
    public void uploadWithTypeSendsTheFileAndReportsProgress() throws Exception {
        // The upload manager is set up with the SDKs once the user agrees.
        CupidLauncher.sUploadUrl = server.url("/upload/resource").toString();
        PrivacyUtils.setAgreed();
        CupidLauncher.onAppCreate();
        byte[] content = new byte[10 * 1024];
        for (int i = 0; i < content.length; i++) {
            content[i] = (byte) (i * 7);
        }
        File photo = folder.newFile("photo.jpg");
        Files.write(photo.toPath(), content);
        server.enqueue(new MockResponse().setBody("{\"dm_error\":0,\"url\":\"https://cdn.host.example/p/1.jpg\"}"));

        DartExecutor.Reply reply = call("uploadWithType",
                map("type", "image", "filePath", photo.getPath(), "opt", "avatar", "task", "t1"));

        Map<?, ?> answer = new Gson().fromJson((String) reply.value(), Map.class);
        assertEquals(0.0, answer.get("dm_error"));
        Map<?, ?> data = (Map<?, ?>) answer.get("data");
        assertEquals("https://cdn.host.example/p/1.jpg", data.get("url"));
        StringBuilder md5 = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(content)) {
            md5.append(String.format("%02x", b));
        }
        assertEquals(md5.toString(), data.get("md5"));
        RecordedRequest recorded = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("/upload/resource", recorded.getPath());
        String body = recorded.getBody().readString(StandardCharsets.ISO_8859_1);
        assertTrue(body.contains("name=\"type\"\r\nContent-Length: 5\r\n\r\nimage"));
        assertTrue(body.contains("name=\"opt\"\r\nContent-Length: 6\r\n\r\navatar"));
        assertTrue(body.contains("name=\"file\"; filename=\"photo.jpg\""));
        assertTrue(body.contains(new String(content, StandardCharsets.ISO_8859_1)));

        // Progress goes to Dart on the main thread: 0 at the start, the share sent, 1 at the end.
        List<Object> progress = new ArrayList<>();
        for (int i = 0; i < 100 && !progress.contains(1.0); i++) {
            Thread.sleep(10);
            idle();
            progress.clear();
            for (DartExecutor.Outgoing message : dart.outgoing("upload_with_type_progress")) {
                progress.add(message.value);
            }
        }
        assertEquals(0.0, progress.get(0));
        assertEquals(1.0, progress.get(progress.size() - 1));
        assertTrue(progress.toString(), progress.size() > 3);
        for (int i = 1; i < progress.size(); i++) {
            assertTrue(progress.toString(), (Double) progress.get(i) >= (Double) progress.get(i - 1));
        }
    }

    @Test
    public void uploadRefusedByTheServerRepliesItsCodeAndResetsProgress() throws Exception {
        CupidLauncher.sUploadUrl = server.url("/upload/resource").toString();
        PrivacyUtils.setAgreed();
        CupidLauncher.onAppCreate();
        File voice = folder.newFile("voice.aac");
        Files.write(voice.toPath(), new byte[100]);
        server.enqueue(new MockResponse().setBody("{\"dm_error\":498,\"error_msg\":\"too large\"}"));

        DartExecutor.Reply reply = call("uploadWithType",
                map("type", "voice", "filePath", voice.getPath(), "opt", "chat", "task", "t2"));

        Map<?, ?> answer = new Gson().fromJson((String) reply.value(), Map.class);
        assertEquals(498.0, answer.get("dm_error"));
        assertEquals("too large", answer.get("err_msg"));
        assertNull(answer.get("data"));
        // 0 at the start, 1 when the bytes are sent, then 0 again after the failure.
        List<DartExecutor.Outgoing> progress = dart.outgoing("upload_with_type_progress");
        for (int i = 0; i < 100 && progress.size() < 3; i++) {
            Thread.sleep(10);
            idle();
            progress = dart.outgoing("upload_with_type_progress");
        }
        assertEquals(3, progress.size());
        assertEquals(0.0, progress.get(2).value);
    }

    @Test
    public void logSwitchAndCertificateSwitchChangeWhatTheCodeSays() throws Exception {
        call("setLogEnable", map("enableLog", false));
        assertFalse(IKLog.getLoggerConfig().showLog);
        assertTrue(call("enableVerifyCertificate", map("enableCertificate", true)).isSuccess());
        assertTrue(FlutterHttp.sIsEnableCertificate);
        assertTrue(ShadowLog.getLogsForTag(FlutterHttp.TAG).isEmpty());

        call("setLogEnable", map("enableLog", true));
        assertTrue(IKLog.getLoggerConfig().showLog);
        call("enableVerifyCertificate", map("enableCertificate", false));
        assertFalse(FlutterHttp.sIsEnableCertificate);
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(FlutterHttp.TAG);
        assertEquals(1, logs.size());
        assertEquals("enableVerifyCertificate: false", logs.get(0).msg);
    }
}
