package app.sdk.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.google.gson.JsonObject;
import com.obronix.common.serviceinfo.ServiceInfoManager;
import com.obronix.common.serviceinfo.ServiceInfoStorage;
import com.talrivan.cupid.CupidLauncher;
import com.talrivan.cupid.TrackerArgumentsManager;
import com.talrivan.cupid.LocalServer;
import com.talrivan.cupid.MainActivity;
import com.talrivan.cupid.flutter.FlutterEngineManager;
import com.talrivan.cupid.utils.PrivacyUtils;
import com.wellara.ikrisk.devicefingerprint.model.RiskServiceRemoteConfig;
import com.wellara.ikrisk.devicefingerprint.ext.zenbedex.ZenbeDexSdkAgentExtension;
import com.wellara.ikrisk.whitewash.ext.iksms.IKSmsWhitewashServiceExtension;
import com.wellara.ikrisk.whitewashing.config.UiTheme;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import app.sdk.init.sms.whitewash.core.service.SmsWhitewashService;
import cn.zenbedex.android.shell.FMAgent;
import io.flutter.embedding.engine.dart.DartExecutor;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import risk.component.config.RemoteConfigFetcher;

/** The risk SDK from the app's start: the switch config, then the verification, whitewash and fingerprint parts. */
@RunWith(RobolectricTestRunner.class)
public class RiskSdkTest {
    private static final String SWITCH = "{\"dm_error\":0,\"data\":{\"sdk_list\":{\"td\":{\"partner_code\":\"p\",\"switch\":true,\"duration\":1}}}}";

    private MockWebServer server;
    private final List<RecordedRequest> switchRequests = new CopyOnWriteArrayList<>();
    private final List<JSONObject> trackEvents = new CopyOnWriteArrayList<>();
    /** What the switch server answers next; a null answer drops the connection. */
    private volatile String switchAnswer = SWITCH;
    private String uploadUrl;

    @Before
    public void setUp() throws Exception {
        server = LocalServer.start();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getRequestUrl().encodedPath();
                if (path.equals("/api/risk/sdk/switch")) {
                    switchRequests.add(request);
                    String answer = switchAnswer;
                    return answer == null ? new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START)
                            : new MockResponse().setBody(answer);
                }
                if (path.equals("/log/upload")) {
                    try {
                        String lines = LocalServer.gunzip(request);
                        for (String line : lines.trim().split("\n")) {
                            trackEvents.add(new JSONObject(line));
                        }
                    } catch (Exception e) {
                        throw new IllegalStateException(e);
                    }
                    return new MockResponse().setBody("{\"dm_error\":0}");
                }
                return new MockResponse().setResponseCode(404);
            }
        });
        String host = LocalServer.host(server);
        // A new process: the service-info directory answers from its built-in list on this host.
        ServiceInfoManager.getInstance().mEnv = null;
        ServiceInfoStorage.setPublicHost(host);
        ServiceInfoStorage.setPublicUrl(host + "/backup/serviceinfo");
        // The tracker the app starts uploads here.
        uploadUrl = TrackerArgumentsManager.uploadUrl;
        TrackerArgumentsManager.uploadUrl = host + "/log/upload";
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        TrackerArgumentsManager.uploadUrl = uploadUrl;
    }

    /** The einfo of each risk_finger_related event uploaded so far. */
    private List<JSONObject> fingerprintEvents() throws Exception {
        List<JSONObject> events = new ArrayList<>();
        for (JSONObject e : trackEvents) {
            if ("risk_finger_related".equals(e.getString("md_eid"))) {
                assertEquals("risk", e.getString("md_etype"));
                events.add(e.getJSONObject("md_einfo"));
            }
        }
        return events;
    }

    private boolean awaitFingerprintEvent(String event) throws Exception {
        return LocalServer.await(() -> {
            try {
                return fingerprintEvents().stream().anyMatch(e -> event.equals(e.optString("event")));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    private static void startSdks() {
        PrivacyUtils.setAgreed();
        CupidLauncher.onAppCreate();
    }

    @Test
    public void aFirstStartFetchesTheSwitchOnceDartsBuildStoredTheHostThenStartsTheComponents() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A first start: no host stored at consent, so the risk SDK waits for Dart's build to store it.
        String host = ServiceInfoStorage.getPublicHost();
        ServiceInfoStorage.setPublicHost("");
        startSdks();
        assertFalse(RiskSdk.getInstance().isInitialized());
        Robolectric.buildActivity(MainActivity.class).setup();
        FlutterEngineManager.getInstance().getFlutterEngine().getDartExecutor().invokeFromDart("common_plugin", "build",
                new HashMap<>(Map.of("appKey", "key", "session", 42, "cv", "1.0", "host", host, "testHost", host, "isPublicEnv", 1)));

        // The fingerprint is cached in memory first, then put in the prefs; wait for both.
        assertTrue(LocalServer.await(() -> RiskSdk.getInstance().getFingerprintJson().has("tdid")
                && app.getSharedPreferences("RiskDeviceFingerprintComponent", Context.MODE_PRIVATE).contains("tdid")));
        RecordedRequest request = switchRequests.get(0);
        assertEquals("POST", request.getMethod());
        assertEquals("{\"sdkver\":\"and_3.0.0\"}", request.getBody().readUtf8());
        assertFalse(request.getRequestUrl().queryParameter("ik_appid").isEmpty());

        // The three components, in order, after the switch config.
        List<String> started = ShadowLog.getLogsForTag("IKRisk").stream().map(l -> l.msg)
                .filter(m -> m.startsWith("初始化: ")).collect(Collectors.toList());
        assertEquals(List.of("初始化: RiskVerificationComponent组件 ...", "初始化: RiskWhiteWashComponent组件 ...",
                "初始化: RiskDeviceFingerprintComponent组件 ..."), started.subList(0, 3));
        // Whitewash: the SMS service found and initialised; no verification plug-in exists.
        assertTrue(IKSmsWhitewashServiceExtension.isInit());
        SmsWhitewashService sms = (SmsWhitewashService) RiskSdk.getInstance().whitewashComponent.registry.getServices().get(SmsWhitewashService.class);
        assertEquals(UiTheme.LIGHT, sms.uiTheme);
        assertSame(app, sms.application);
        assertTrue(RiskSdk.getInstance().verificationComponent.registry.getVerifiers().isEmpty());

        // Fingerprint: the stand-in's blackbox, in memory and in the prefs.
        String blackbox = FMAgent.onEvent(app);
        JsonObject json = RiskSdk.getInstance().getFingerprintJson();
        assertEquals("and_3.0.0", json.get("sdkver").getAsString());
        assertEquals(blackbox, json.get("tdid").getAsString());
        assertEquals(blackbox, app.getSharedPreferences("RiskDeviceFingerprintComponent", Context.MODE_PRIVATE).getString("tdid", null));

        // Reported at start, then refreshed every second; reportEvent sends the cached blackbox too.
        assertTrue(awaitFingerprintEvent("refresh"));
        RiskSdk.getInstance().reportEvent("login");
        assertTrue(awaitFingerprintEvent("login"));
        JSONObject first = fingerprintEvents().get(0);
        assertEquals("start", first.getString("event"));
        assertEquals("and_3.0.0", first.getString("sdkver"));
        assertEquals(blackbox, first.getJSONObject("finger_list").getString("tdid"));
    }

    @Test
    public void dartSwitchesToTheOverseasDomainOnlyBeforeTheAgentIsReady() throws Exception {
        DartExecutor dart = FlutterEngineManager.getInstance().getFlutterEngine().getDartExecutor();
        String channel = "inke_risk_devicefingerprint_zenbedex";
        assertEquals(true, dart.invokeFromDart(channel, "useOverseasEnv", Map.of("enable", true)).value());

        startSdks();
        assertTrue(LocalServer.await(ZenbeDexSdkAgentExtension::hasInit));
        assertEquals(false, dart.invokeFromDart(channel, "useOverseasEnv", Map.of("enable", false)).value());
        // The vendor SDK was given the overseas domain, the remote partner code and production.
        assertTrue(FMAgent.mProfile, FMAgent.mProfile.contains(FMAgent.OPTION_DOMAIN + "=https://sgfp.zenbedex.net"));
        assertTrue(FMAgent.mProfile, FMAgent.mProfile.contains(FMAgent.OPTION_PARTNER_CODE + "=p"));
        assertTrue(FMAgent.mProfile, FMAgent.mProfile.contains("|" + FMAgent.ENV_PRODUCTION + "|"));
    }

    @Test
    public void switchFetchWaitsForAuthorisationAndRetriesAfterAFailure() throws Exception {
        List<Long> delays = new CopyOnWriteArrayList<>();
        List<Runnable> retries = new CopyOnWriteArrayList<>();
        ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(1) {
            @Override
            public ScheduledFuture<?> schedule(Runnable command, long delay, TimeUnit unit) {
                delays.add(unit.toSeconds(delay));
                retries.add(command);
                return null;
            }
        };
        java.util.function.Function<String, RiskSdkConfig> configFor = url -> new RiskSdkConfig() {
            @Override public Application getApplication() { return RuntimeEnvironment.getApplication(); }
            @Override public String getTokenUrl() { return url; }
            @Override public ScheduledExecutorService getScheduledExecutor() { return executor; }
            @Override public boolean isDebuggable() { return false; }
        };
        RiskSdkConfig config = configFor.apply(LocalServer.host(server) + "/api/risk/sdk/switch");
        AtomicReference<RiskServiceRemoteConfig> got = new AtomicReference<>();

        new RemoteConfigFetcher().fetch(config, got::set);
        assertEquals(List.of(30L), delays);
        assertTrue(switchRequests.isEmpty());

        RiskSdk.getInstance().setAuthStatus(true);
        switchAnswer = null;
        retries.get(0).run();
        assertTrue(LocalServer.await(() -> delays.size() == 2));
        assertEquals(10L, (long) delays.get(1));
        assertFalse(switchRequests.isEmpty());
        assertNull(got.get());

        switchAnswer = SWITCH;
        retries.get(1).run();
        assertTrue(LocalServer.await(() -> got.get() != null));
        assertEquals(true, ((Map<?, ?>) got.get().getData().getSdk_list().get("td")).get("switch"));
        assertEquals(2, delays.size());

        // A switch URL that does not parse ends the fetch at once: no config, no retry.
        AtomicReference<RiskServiceRemoteConfig> none = new AtomicReference<>(got.get());
        new RemoteConfigFetcher().fetch(configFor.apply("not a url"), none::set);
        assertNull(none.get());
        assertEquals(2, delays.size());
    }
}
