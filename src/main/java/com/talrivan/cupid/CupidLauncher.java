package com.talrivan.cupid;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;

import com.obronix.common.serviceinfo.ServiceInfoManager;
import com.quavatro.cyvozo.atom.AtomManager;
import com.quavatro.cyvozo.base.utils.GlobalContext;
import com.quavatro.cyvozo.tracker.Trackers;
import com.talrivan.cupid.component.CupidTrackerConfig;
import com.talrivan.cupid.component.TrackerComponent;
import com.quavatro.cyvozo.file.upload.manager.UploadConfig;
import com.quavatro.ikpush.PushFacade;
import com.talrivan.cupid.flutter.FlutterEngineManager;
import com.talrivan.cupid.push.PushLinkExtractor;
import com.talrivan.cupid.utils.IKComponentInstaller;
import com.talrivan.cupid.utils.PrivacyUtils;
import com.talrivan.cupid.utils.Tracer;
import com.quavatro.cyvozo.network.http.OkHttpClientManager;
import com.talrivan.network.talrivan_network.TalrivanNetworkPlugin;

import app.sdk.init.RiskSdk;
import bootstrap.core.AppBootstrap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The app's start. It runs from MyApplication.onCreate and, on a first start, again right after
 * privacy consent. The Flutter engine is set up once per process; the SDKs start only once consent
 * is stored, and only once.
 */
public class CupidLauncher {
    public static final String TAG = "CupidLauncher";

    /**
     * Config URLs that failed to load, for Dart's error page; nothing adds to it yet.
     */
    public static final List<String> sConfigErrorUrls = new ArrayList<>();

    /**
     * Where Dart's uploadWithType sends files; read at each upload.
     */
    public static String sUploadUrl = "https://upload.host.example/upload/resource";

    /**
     * Where push tokens are registered for a user and for the device; read at each registration.
     */
    public static String sPushRegisterUrl = "https://service.host.example/push/register";
    public static String sPushDeviceRegisterUrl = "https://service.host.example/push/device/register";

    /**
     * The notification channel the app's notifications are posted on.
     */
    public static final String NOTIFICATION_CHANNEL_ID = "LxDefaultChannelId";

    /**
     * The application whose SDKs were started; a new application (a new process) starts them again.
     */
    private static Application sStartedApplication;

    public static void onAppCreate() {
        Tracer.methodIn("CupidLauncher:onAppCreate");
        try {
            Application application = GlobalContext.getApplication();
            CupidConfig.init(application);
            if (FlutterEngineManager.getInstance().getFlutterEngine() == null) {
                FlutterEngineManager.getInstance().setupFlutterEngine(application);
            }
            if (PrivacyUtils.isAgreed() && sStartedApplication != application) {
                sStartedApplication = application;
                startSdks(application);
            }
        } finally {
            Tracer.methodOut();
        }
    }

    /**
     * Runs once, after privacy consent.
     */
    private static void startSdks(Application application) {
        IKComponentInstaller.getInstance().install(application, AppBootstrap.getComponents());
        // The device ids the atom SDK acquires are the ones the tracker arguments hand out.
        AtomManager.getInstance().addAtomObserver(new AtomManager.AtomObserver() {
            @Override
            public void onSmidAcquired(String smid) {
                TrackerArgumentsManager.getInstance().setSmid(smid);
            }

            @Override
            public void onOaidAcquired(String oaid) {
                TrackerArgumentsManager.getInstance().setOaid(oaid);
            }

            @Override
            public void onUidUpdated(String uid) {
            }
        });
        AtomManager.getInstance().initAtom(application);
        // The tracker client (DNS optimisation, which starts the time config, and the HTTP quality
        // log), then the event tracker that sends through it.
        TrackerComponent.init();
        Trackers.getInstance().init(application, new CupidTrackerConfig(application));
        startRiskSdk();
        TalrivanNetworkPlugin.init(application, new UploadConfig() {
            @Override
            public String getUploadUrl() {
                return sUploadUrl;
            }
        });
        // FlutterHttp's client as the tracker built it (HTTP quality log, DNS optimisation) serves the app's calls.
        OkHttpClientManager.init(TrackerComponent.mHttpClient, application);
        PushFacade.getInstance().init(application, new CupidPushConfig());
        PushFacade.getInstance().registerPushListener(PushLinkExtractor.getInstance());
        PushFacade.getInstance().registerByDeviceId();
    }

    /**
     * The risk SDK's defaults read the atom context and the service-info URL of its switch: it starts
     * once the SDKs have started and that URL is absolute, at consent when the service-info host is
     * stored, else after Dart's build stores it.
     */
    public static void startRiskSdk() {
        String switchUrl = ServiceInfoManager.getInstance().getUrl("RISK_SDK_SWITCH");
        if (sStartedApplication != null && !RiskSdk.getInstance().isInitialized()
                && switchUrl != null && switchUrl.startsWith("http")) {
            RiskSdk.getInstance().initWithDefaults();
        }
    }

    /**
     * The app's push settings: the device id and atom params of the atom SDK, the register URLs
     * above and the default notification channel.
     */
    static class CupidPushConfig implements PushFacade.PushConfig {
        @Override
        public String getSmid() {
            return TrackerArgumentsManager.getInstance().getSmid();
        }

        @Override
        public Map<String, String> getAtomMap() {
            return AtomManager.getInstance().getAtomModel().toMap();
        }

        @Override
        public String getRegisterUrl() {
            return sPushRegisterUrl;
        }

        @Override
        public String getAppName() {
            return "cupid";
        }

        @Override
        public String getDeviceRegisterUrl() {
            return sPushDeviceRegisterUrl;
        }

        @Override
        public void createNotificationChannel(NotificationManager manager) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                manager.createNotificationChannel(new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                        GlobalContext.getApplication().getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH));
            }
        }
    }

    /**
     * Dart set the logged-in uid: once push is started, the user's push tokens are registered, and
     * a user switched away from is unregistered first ("0", "" or a non-number: nobody).
     */
    public static void onUidChanged(String oldUid, String newUid) {
        if (PushFacade.getInstance().getPushConfig() == null) {
            return;
        }
        int oldId = parseUid(oldUid);
        int newId = parseUid(newUid);
        if (oldId == newId) {
            return;
        }
        if (oldId > 0) {
            PushFacade.getInstance().unRegisterWhenLogout(oldId);
        }
        if (newId > 0) {
            PushFacade.getInstance().registerWhenLogin(newId);
        }
    }

    /**
     * Consent was withdrawn: the push tokens registered for this device are dropped.
     */
    public static void onConsentCleared() {
        if (PushFacade.getInstance().getPushConfig() != null) {
            PushFacade.getInstance().unRegisterByDeviceId();
        }
    }

    private static int parseUid(String uid) {
        try {
            return Integer.parseInt(uid);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static Object getConfigErrorUrls() {
        return sConfigErrorUrls;
    }
}
