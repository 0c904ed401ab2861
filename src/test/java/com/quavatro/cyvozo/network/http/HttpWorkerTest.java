package com.quavatro.cyvozo.network.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.obronix.common.network.api.HttpWorkerWrapper;
import com.obronix.common.network.api.NvwaParamEntity;
import com.obronix.common.network.api.NvwaURLBuilder;
import com.obronix.common.serviceinfo.ServiceInfoStorage;
import com.quavatro.cyvozo.iknetworksigner.SecureSignHelper;
import com.quavatro.cyvozo.network.builder.URLBuilder;
import com.quavatro.cyvozo.network.collection.Tuple3;
import com.quavatro.cyvozo.network.http.responser.RspInkeDefault;
import com.talrivan.cupid.CupidLauncher;
import com.talrivan.cupid.LocalServer;
import com.talrivan.cupid.utils.PrivacyUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** Requests through HttpWorkerWrapper, as the nvwa SDK sends them, after the app started. */
@RunWith(RobolectricTestRunner.class)
public class HttpWorkerTest {

    private MockWebServer server;

    @URLBuilder.Path(builder = NvwaURLBuilder.class)
    public static class ProfileParam extends NvwaParamEntity {
        public String name = "amy";
        public int age = 7;
        public String note = null;
    }

    public static class Profile {
        public String nick;
    }

    /** A builder that has signing secrets. */
    public static class SigningBuilder extends NvwaURLBuilder {
        @Override
        public Tuple3<String, String, String> getSecretInfo() {
            return new Tuple3<>("bundle", "client-1", "secret");
        }
    }

    @Before
    public void startApp() throws Exception {
        server = LocalServer.start();
        PrivacyUtils.setAgreed();
        CupidLauncher.onAppCreate();
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    private ProfileParam param(String path) {
        ProfileParam param = new ProfileParam();
        param.requestUrl = server.url(path).toString();
        return param;
    }

    @Test
    public void jsonPostCarriesTheEntityTheAtomQueryAndASignatureOfWhatIsSent() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"dm_error\":0,\"nick\":\"Amy\"}"));
        ProfileParam param = param("/profile");
        SigningBuilder builder = new SigningBuilder();
        param.builder(builder);
        builder.setRequestType((byte) 1);
        List<RspInkeDefault<Profile>> results = new ArrayList<>();
        HttpWorkerWrapper.post(param, new RspInkeDefault<>(Profile.class), null, (byte) 0).subscribe(results::add);

        assertTrue(LocalServer.await(() -> !results.isEmpty()));
        assertTrue(results.get(0).isSuccess());
        assertEquals("Amy", results.get(0).getResultEntity().nick);
        RecordedRequest post = server.takeRequest(1, TimeUnit.SECONDS);
        String body = post.getBody().readUtf8();
        assertEquals("{\"name\":\"amy\",\"age\":7}", body);
        assertTrue(post.getHeader("Content-Type").startsWith("application/json"));
        assertTrue(post.getRequestUrl().queryParameterNames().contains("osversion"));
        String query = post.getRequestUrl().encodedQuery();
        String sign = SecureSignHelper.sign("bundle", body, "post", post.getHeader("Client-TimeStamp"), query, "secret");
        assertEquals("InkeV1 client-1:" + sign, post.getHeader("Authorization"));
    }

    @Test
    public void networkFirstCacheAnswersWithTheSavedResponseWhenTheServerFails() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"dm_error\":0,\"nick\":\"saved\"}"));
        server.enqueue(new MockResponse().setResponseCode(500));
        List<RspInkeDefault<Profile>> results = new ArrayList<>();
        HttpWorkerWrapper.get(param("/cached"), new RspInkeDefault<>(Profile.class), null, (byte) 2).subscribe(results::add);
        assertTrue(LocalServer.await(() -> results.size() == 1));
        assertFalse(results.get(0).isCache());

        HttpWorkerWrapper.get(param("/cached"), new RspInkeDefault<>(Profile.class), null, (byte) 2).subscribe(results::add);
        assertTrue(LocalServer.await(() -> results.size() == 2));
        assertTrue(results.get(1).isCache());
        assertEquals("saved", results.get(1).getResultEntity().nick);
        assertEquals(2, server.getRequestCount());
    }

    @Test
    public void cacheFirstWithoutACacheAnswersWithTheServersFailure() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(500));
        List<RspInkeDefault<Profile>> results = new ArrayList<>();
        HttpWorkerWrapper.get(param("/uncached"), new RspInkeDefault<>(Profile.class), null, (byte) 3).subscribe(results::add);
        assertTrue(LocalServer.await(() -> results.size() == 1));
        assertFalse(results.get(0).isSuccess());
        assertFalse(results.get(0).isCache());
    }

    @Test
    public void downLoadWritesTheFileAndReportsProgress() throws Exception {
        String content = "0123456789".repeat(100);
        server.enqueue(new MockResponse().setBody(content));
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "download.txt");
        List<Float> progress = new ArrayList<>();
        Call call = new HttpWorkerWrapper().downLoad(server.url("/file").toString(), file.getPath(), new ProgressListener() {
            @Override
            public void update(long hasWrittenLen, long totalLen, float value, long rate) {
                progress.add(value);
            }

            @Override
            public void onFailure(Call call, Throwable e) {
            }
        });
        assertNotNull(call);
        assertTrue(LocalServer.await(() -> !progress.isEmpty() && progress.get(progress.size() - 1) == 1f));
        assertTrue(LocalServer.await(() -> file.length() == content.length()));
        assertEquals(content, new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }
}
