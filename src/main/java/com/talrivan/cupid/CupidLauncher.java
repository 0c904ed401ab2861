package com.talrivan.cupid;

import android.app.Application;

import com.quavatro.cyvozo.atom.AtomManager;
import com.quavatro.cyvozo.base.utils.GlobalContext;
import com.quavatro.cyvozo.tracker.Trackers;
import com.talrivan.cupid.component.CupidTrackerConfig;
import com.talrivan.cupid.component.TrackerComponent;
import com.quavatro.cyvozo.file.upload.manager.UploadConfig;
import com.talrivan.cupid.flutter.FlutterEngineManager;
import com.talrivan.cupid.utils.IKComponentInstaller;
import com.talrivan.cupid.utils.PrivacyUtils;
import com.talrivan.cupid.utils.Tracer;
import com.talrivan.network.talrivan_network.TalrivanNetworkPlugin;

import bootstrap.core.AppBootstrap;

import java.util.ArrayList;
import java.util.List;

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
        TalrivanNetworkPlugin.init(application, new UploadConfig() {
            @Override
            public String getUploadUrl() {
                return sUploadUrl;
            }
        });
    }

    public static Object getConfigErrorUrls() {
        return sConfigErrorUrls;
    }
}
