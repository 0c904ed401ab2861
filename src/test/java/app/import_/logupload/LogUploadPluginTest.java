package app.import_.logupload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.talrivan.cupid.LocalServer;
import com.talrivan.cupid.MainActivity;
import com.talrivan.cupid.flutter.FlutterEngineManager;

import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import io.flutter.embedding.engine.dart.DartExecutor;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** Dart's inke_log_uploader: the registered plugin zips the added paths and uploads them to a server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class LogUploadPluginTest {
    private MockWebServer server;
    private DartExecutor dart;

    @Before
    public void setUp() throws Exception {
        server = LocalServer.start();
        String upload = LocalServer.host(server) + "/log/put";
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                switch (request.getRequestUrl().encodedPath()) {
                    case "/log/token":
                        return new MockResponse().setBody("{\"dm_error\":0,\"token\":\"t1\",\"upload_url\":\"" + upload + "\"}");
                    case "/log/put":
                        return new MockResponse().setBody("{\"dm_error\":0,\"url\":\"http://files/l.zip\"}");
                    default:
                        return new MockResponse().setBody("{\"dm_error\":0,\"need_upload\":false}");
                }
            }
        });
        Robolectric.buildActivity(MainActivity.class).setup();
        dart = FlutterEngineManager.getInstance().getFlutterEngine().getDartExecutor();
        // The uploader is a process-wide singleton: paths added by an earlier test are dropped.
        dart.invokeFromDart("inke_log_uploader", "resetPath", null);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void uploadSendsTheZipOfTheAddedPathsAndStreamsItsProgress() throws Exception {
        File logs = new File(RuntimeEnvironment.getApplication().getFilesDir(), "logs");
        logs.mkdirs();
        Files.write(new File(logs, "a.log").toPath(), "line one".getBytes());
        DartExecutor.EventRecorder events = dart.listenFromDart("inke_log_uploader_url", null);
        Map<String, Object> init = new HashMap<>();
        init.put("bizName", "cupid");
        init.put("tokenUrl", LocalServer.host(server) + "/log/token");
        init.put("queryStatusUrl", LocalServer.host(server) + "/log/status");
        init.put("updateResultUrl", LocalServer.host(server) + "/log/result");
        init.put("uid", "42");
        assertEquals(true, dart.invokeFromDart("inke_log_uploader", "init", init).value());
        assertEquals(true, dart.invokeFromDart("inke_log_uploader", "addPath", logs.getPath()).value());
        assertEquals(true, dart.invokeFromDart("inke_log_uploader", "upload", null).value());

        assertTrue(LocalServer.await(() -> events.events().stream().anyMatch(e -> "result".equals(((Map<?, ?>) e).get("event")))));
        List<Object> got = events.events();
        assertEquals("start", ((Map<?, ?>) got.get(0)).get("event"));
        assertEquals(100, ((Map<?, ?>) got.get(got.size() - 2)).get("progress"));
        assertEquals("http://files/l.zip", ((Map<?, ?>) got.get(got.size() - 1)).get("url"));
        RecordedRequest put = null;
        for (RecordedRequest r = server.takeRequest(5, TimeUnit.SECONDS); r != null; r = server.takeRequest(1, TimeUnit.SECONDS)) {
            if (r.getPath().startsWith("/log/put")) {
                put = r;
            }
        }
        assertEquals("t1", put.getHeader("Upload-Token"));
        try (ZipInputStream zip = new ZipInputStream(put.getBody().inputStream())) {
            ZipEntry entry = zip.getNextEntry();
            assertEquals("logs/a.log", entry.getName());
            assertEquals("line one", new String(zip.readAllBytes()));
        }

        // After resetPath there is nothing to upload: the stream gets an error.
        assertEquals(true, dart.invokeFromDart("inke_log_uploader", "resetPath", null).value());
        dart.invokeFromDart("inke_log_uploader", "upload", null);
        assertTrue(LocalServer.await(() -> !events.errors().isEmpty()));
        assertEquals("-2", events.errors().get(0).errorCode);
    }

    @Test
    public void aShakeUploadsAndTheFetchResultIsConfirmed() throws Exception {
        File logs = new File(RuntimeEnvironment.getApplication().getFilesDir(), "shake");
        logs.mkdirs();
        Files.write(new File(logs, "b.log").toPath(), "two".getBytes());
        DartExecutor.EventRecorder events = dart.listenFromDart("inke_log_uploader_url", null);
        Map<String, Object> init = new HashMap<>();
        for (String key : new String[]{"bizName", "tokenUrl", "queryStatusUrl", "updateResultUrl"}) {
            init.put(key, LocalServer.host(server) + "/log/" + key.replace("Url", ""));
        }
        dart.invokeFromDart("inke_log_uploader", "init", init);
        dart.invokeFromDart("inke_log_uploader", "addPath", logs.getPath());
        SensorManager sensors = RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        assertEquals(true, dart.invokeFromDart("inke_log_uploader", "registerShake", null).value());

        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{30f, 0f, 9.8f}).build());
        assertTrue(LocalServer.await(() -> events.events().stream().anyMatch(e -> "result".equals(((Map<?, ?>) e).get("event")))));
        assertEquals(true, dart.invokeFromDart("inke_log_uploader", "unRegisterShake", null).value());
        assertTrue(shadowOf(sensors).getListeners().isEmpty());

        dart.invokeFromDart("inke_log_uploader", "confirmFetchResult", java.util.Collections.singletonMap("effectUrl", "http://files/e"));
        RecordedRequest result = LocalServer.take(server, "/log/updateResult");
        assertEquals("POST", result.getMethod());
        assertTrue(result.getBody().readUtf8().contains("\"effect_url\":\"http:\\/\\/files\\/e\""));
    }
}
