package com.obronix.common.serviceinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obronix.common.serviceinfo.api.ServiceInfoService;
import com.talrivan.cupid.CupidLauncher;
import com.talrivan.cupid.LocalServer;
import com.talrivan.cupid.utils.PrivacyUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

import app.sdk.lifecycle.registry.ServiceRegistry;
import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** The service-info directory (key -> URL): built-in lists, then the lists the app start fetches. */
@RunWith(RobolectricTestRunner.class)
public class ServiceInfoDirectoryTest {

    private MockWebServer server;
    private String host;

    @Before
    public void startServer() throws Exception {
        server = LocalServer.start();
        host = LocalServer.host(server);
        // A new process: the directory has no environment and no lists in memory yet.
        ServiceInfoManager.getInstance().mEnv = null;
        ServiceInfoStorage.setPublicHost(host);
        ServiceInfoStorage.setPublicUrl(host + "/backup/serviceinfo");
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    private static MockResponse list(String md5, String key, String url) {
        return new MockResponse().setBody("{\"data\":{\"md5\":\"" + md5 + "\",\"servers\":[{\"key\":\"" + key + "\",\"url\":\"" + url + "\"}]}}");
    }

    /** The next request other than the risk SDK's switch fetch, which the start also sends to this host. */
    private RecordedRequest nextListRequest() throws InterruptedException {
        RecordedRequest request = server.takeRequest(1, TimeUnit.SECONDS);
        while (request != null && request.getRequestUrl().encodedPath().equals("/api/risk/sdk/switch")) {
            request = server.takeRequest(1, TimeUnit.SECONDS);
        }
        return request;
    }

    private ServiceInfoService startApp() {
        PrivacyUtils.setAgreed();
        CupidLauncher.onAppCreate();
        return ServiceRegistry.getInstance().getService(ServiceInfoService.class);
    }

    @Test
    public void startAnswersFromTheBuiltInListThenFromTheFetchedOnes() throws Exception {
        final String[] riskUrl = {"http://127.0.0.1:1/risk/v1"};
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                HttpUrl url = request.getRequestUrl();
                if (!url.encodedPath().equals("/api/v2/base/serviceinfo/info")) {
                    return new MockResponse().setResponseCode(404);
                }
                if ("1".equals(url.queryParameter("use_type"))) {
                    return list("n1", "DYNCONFIG_CFG_GET", "/api/dynconfig/v2");
                }
                return list(riskUrl[0].endsWith("v1") ? "m1" : "m2", "RISK_SDK_SWITCH", riskUrl[0]);
            }
        });
        ServiceInfoService directory = startApp();

        // Nothing fetched yet: the built-in lists, their paths on the stored host.
        assertEquals(host + "/api/risk/sdk/switch", directory.getUrl("RISK_SDK_SWITCH"));
        assertEquals(host + "/api/dynconfig/cfg/get", directory.getUrl("DYNCONFIG_CFG_GET"));

        // The start's refresh fetched both lists; the fetched keys win, the others stay.
        assertTrue(LocalServer.await(() -> riskUrl[0].equals(directory.getUrl("RISK_SDK_SWITCH"))
                && (host + "/api/dynconfig/v2").equals(directory.getUrl("DYNCONFIG_CFG_GET"))));
        assertEquals(host + "/api/phone/send_code", directory.getUrl("PHONE_SEND_CODE"));
        RecordedRequest first = nextListRequest();
        assertEquals("GET", first.getMethod());
        assertEquals("", first.getRequestUrl().queryParameter("md5"));
        assertTrue(first.getRequestUrl().queryParameterNames().contains("osversion"));

        riskUrl[0] = "http://127.0.0.1:1/risk/v2";
        ServiceInfoManager.getInstance().refresh();
        assertTrue(LocalServer.await(() -> riskUrl[0].equals(directory.getUrl("RISK_SDK_SWITCH"))));
        // The refresh sent the md5 of the list it holds.
        boolean sentHeldMd5 = false;
        for (RecordedRequest r; (r = server.takeRequest(100, TimeUnit.MILLISECONDS)) != null; ) {
            sentHeldMd5 |= "m1".equals(r.getRequestUrl().queryParameter("md5"));
        }
        assertTrue(sentHeldMd5);
    }

    @Test
    public void aFailedListRequestFallsBackToTheStoredUrl() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getRequestUrl().encodedPath().equals("/backup/serviceinfo")) {
                    return list("b1", "RISK_SDK_SWITCH", "http://127.0.0.1:1/risk/backup");
                }
                return new MockResponse().setResponseCode(500);
            }
        });
        ServiceInfoService directory = startApp();

        assertTrue(LocalServer.await(() -> "http://127.0.0.1:1/risk/backup".equals(directory.getUrl("RISK_SDK_SWITCH"))));
        RecordedRequest first = nextListRequest();
        assertEquals("/api/v2/base/serviceinfo/info", first.getRequestUrl().encodedPath());
    }
}
