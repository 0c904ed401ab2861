package com.obronix.common.core.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obronix.common.serviceinfo.ServiceInfoManager;
import com.obronix.common.serviceinfo.ServiceInfoStorage;
import com.talrivan.cupid.CupidLauncher;
import com.talrivan.cupid.LocalServer;
import com.talrivan.cupid.utils.PrivacyUtils;

import org.json.JSONObject;
import app.sdk.lifecycle.registry.ServiceRegistry;
import com.obronix.common.core.api.NvwaCommonService;
import com.obronix.common.core.api.NvwaConfigBuilder;
import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** The SDK's dynamic switches, fetched from DYNCONFIG_CFG_GET. */
@RunWith(RobolectricTestRunner.class)
public class NvwaSdkConfigSwitchTest {

    private MockWebServer server;

    @Before
    public void startApp() throws Exception {
        server = LocalServer.start();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getRequestUrl().encodedPath().equals("/api/dynconfig/cfg/get")) {
                    return new MockResponse().setBody("{\"dm_error\":0,\"data\":{\"configs\":[{\"key\":\"nvwa_crash_log_switch\",\"onoff\":1}]}}");
                }
                return new MockResponse().setResponseCode(404);
            }
        });
        ServiceInfoManager.getInstance().mEnv = null;
        ServiceInfoStorage.setPublicHost(LocalServer.host(server));
        ServiceInfoStorage.setPublicUrl("http://127.0.0.1:1/serviceinfo");
        PrivacyUtils.setAgreed();
        CupidLauncher.onAppCreate();
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
        NvwaSdkConfigSwitch.getInstance().crash_log_switch = 0;
    }

    @Test
    public void initPostsTheKeysAndTheReplySetsTheSwitch() throws Exception {
        // The nvwa SDK's full init (no caller in the tree) ends by fetching the dynamic switch.
        String host = LocalServer.host(server);
        ServiceRegistry.getInstance().getService(NvwaCommonService.class).init(RuntimeEnvironment.getApplication(),
                new NvwaConfigBuilder().setAppKey("key").setConnectionSession(42).setCv("1.0")
                        .setPublicHost(host).setTestHost(host).setIsPublicEnv(1).build());

        assertTrue(LocalServer.await(() -> NvwaSdkConfigSwitch.getInstance().getCrashLogSwitch() == 1));
        RecordedRequest post = null;
        for (RecordedRequest r; (r = server.takeRequest(1, TimeUnit.SECONDS)) != null; ) {
            if (r.getRequestUrl().encodedPath().equals("/api/dynconfig/cfg/get")) {
                post = r;
                break;
            }
        }
        assertEquals("POST", post.getMethod());
        assertEquals("[\"nvwa_crash_log_switch\"]", new JSONObject(post.getBody().readUtf8()).getJSONArray("keys").toString());
        assertTrue(post.getRequestUrl().queryParameterNames().contains("osversion"));
        assertEquals("key", post.getHeader("uberctx-_namespace_appkey_"));
    }
}
