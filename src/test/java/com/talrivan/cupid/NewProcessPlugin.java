package com.talrivan.cupid;

import android.os.Looper;

import com.quavatro.cyvozo.atom.AtomManager;
import com.quavatro.ikpush.PushFacade;
import com.talrivan.badge.platform.BadgeManager;
import com.quavatro.ikpush.handler.passthrough.PassThroughHandler;
import com.talrivan.cupid.push.PushLinkExtractor;
import com.quavatro.cyvozo.ikdnsoptimize.core.AppPingHelper;
import com.quavatro.cyvozo.network.http.OkHttpClientManager;
import com.quavatro.cyvozo.timeconfig.AHTimeConfigManager;
import com.quavatro.cyvozo.tracker.Trackers;
import com.talrivan.cupid.component.TrackerComponent;
import com.talrivan.cupid.flutter.PlatformPluginCache;
import com.talrivan.cupid.utils.IKComponentInstaller;
import com.talrivan.cupid.utils.Tracer;
import com.quavatro.thirdparty.zenbedex_fraudmetrix.FMAgentCompat;
import com.wellara.core.network.IKNetworkManager;
import com.wellara.ikrisk.devicefingerprint.ext.zenbedex.ZenbeDexSdkAgentExtension;
import com.wellara.ikrisk.whitewash.ext.iksms.IKSmsWhitewashServiceExtension;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import java.util.concurrent.ConcurrentHashMap;

import app.crash.CrashSdk;
import app.sdk.init.RiskSdk;
import cn.zenbedex.android.shell.FMAgent;
import app.lifecycle2.AppLifecycleTracker;
import app.import_.connection.ConnectionFacade;
import app.sdk.lifecycle.registry.ServiceRegistry;
import io.flutter.embedding.engine.FlutterEngineCache;
import io.rong.common.fwlog.FwLog;

/**
 * Robolectric keeps static state between tests, but each test starts the app as a new process
 * does: before the application is made, the state the SDK start leaves behind is dropped.
 * (Registered in META-INF/services.)
 */
public class NewProcessPlugin implements TestEnvironmentLifecyclePlugin {

    private static void setField(Object owner, String name, Object value) {
        setField(owner, owner.getClass(), name, value);
    }

    private static void setField(Object owner, Class<?> type, String name, Object value) {
        try {
            java.lang.reflect.Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(owner, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onSetupApplicationState() {
        // A new process has a new default bus: no web page or plugin of an earlier test is subscribed.
        setField(null, org.greenrobot.eventbus.EventBus.class, "defaultInstance", null);
        ServiceRegistry.getInstance().services.clear();
        IKComponentInstaller installer = IKComponentInstaller.getInstance();
        installer.mComponents.clear();
        installer.firstActivityCreate = false;
        installer.mForegroundCount = 0;
        AtomManager.getInstance().mContext = null;
        IKNetworkManager.getInstance().mOkHttpClient = null;
        OkHttpClientManager.init(null, null);
        FlutterEngineCache.getInstance().clear();
        PlatformPluginCache.getInstance().put(null);
        Tracer.resetEventList();
        Tracer.TracerStatus.sMainShowCount = 0;
        TrackerArgumentsManager.getInstance().smid = "";
        FwLog.written.clear();
        // The risk SDK starts again: no switch config, no agents, no services, no blackbox.
        RiskSdk risk = RiskSdk.getInstance();
        risk.initialized = false;
        risk.setAuthStatus(false);
        risk.verificationComponent.registry.verifiers.clear();
        risk.whitewashComponent.registry.services.clear();
        setField(risk.fingerprintComponent, "riskConfig", null);
        setField(risk.fingerprintComponent, "deviceFingerprints", new ConcurrentHashMap<>());
        setField(null, ZenbeDexSdkAgentExtension.class, "mZenbeDexSdkAgent", null);
        setField(null, ZenbeDexSdkAgentExtension.class, "isOverseaSupport", false);
        setField(null, IKSmsWhitewashServiceExtension.class, "ikSmsWhitewashServiceInstance", null);
        FMAgent.mStatus = FMAgent.STATUS_UNINIT;
        FMAgent.mfmCallBack = null;
        FMAgentCompat.mPendingFMCallbacks.clear();
        BadgeManager.getInstance().mShortcutBadge = null;
        io.flutter.plugins.UserInfoPlugin.sUid = "";
        // The nvwa SDK forgets the app key Dart's build set, and its connection service.
        com.obronix.common.network.api.NetworkCommonStorage.setAppKey("");
        com.obronix.common.baselibcomponent.util.LiveCommonStorage.setAppKey("");
        setField(com.obronix.common.nvwaconnsdk.api.NvwaConnSdk.singleton, com.obronix.common.baselibcomponent.util.Singleton.class, "mInstance", null);
        // A new process has no nvwa crash handler yet: the attach installs it over the one before.
        com.obronix.common.core.crash.NvwaCrashHandler crash = com.obronix.common.core.crash.NvwaCrashHandler.getInstance();
        if (Thread.getDefaultUncaughtExceptionHandler() == crash) {
            Thread.setDefaultUncaughtExceptionHandler(crash.mDefaultHandler);
        }
        PushFacade push = PushFacade.getInstance();
        push.mPushListeners.clear();
        push.mPushLoaders.clear();
        push.mPushConfig = null;
        if (push.smidTimerService != null) {
            push.smidTimerService.shutdownNow();
            push.smidTimerService = null;
        }
        PushLinkExtractor.getInstance().pushLink = null;
        else_.import_.do_.observer.PushEventBus.getInstance().observable.deleteObservers();
        PushLinkExtractor.getInstance().channel = null;
        // The crash SDK binds a handler to the main looper, so it can only have started once there is one.
        if (Looper.getMainLooper() != null) {
            PassThroughHandler.sTASK.clear();
            CrashSdk crashSdk = CrashSdk.getInstance();
            if (crashSdk.anrWatchdog != null) {
                crashSdk.anrWatchdog.interrupt();
                crashSdk.anrWatchdog = null;
            }
            crashSdk.initialized = false;
            crashSdk.reportLogger = null;
        }
        TrackerComponent.isInit = false;
        Trackers trackers = Trackers.getInstance();
        if (trackers.mSendMonitor != null) {
            trackers.mSendMonitor.stopMonitor();
        }
        trackers.mContext = null;
        trackers.filterMap.clear();
        trackers.mTrackerConfig = null;
        AHTimeConfigManager timeConfig = AHTimeConfigManager.getInstance();
        if (timeConfig.mTimeConfigFetcher != null) {
            timeConfig.mTimeConfigFetcher.stopAutoRefresh();
        }
        timeConfig.mBaseUrl = null;
        timeConfig.mTimeConfigFetcher = null;
        timeConfig.mTimeConfigContent = null;
        timeConfig.mTimeConfigUpdateObservers.clear();
        timeConfig.mEnable.clear();
        timeConfig.mRefreshImmediateRetryTimes.set(30);
        AppPingHelper.getInstance().mOptimizeHostIpv4Records.clear();
        AppPingHelper.getInstance().mOptimizeHostIpv6Records.clear();
        AppLifecycleTracker.getInstance().application = null;
        AppLifecycleTracker.startedCount = 0;
        AppLifecycleTracker.getInstance().inBackground = true;
        ConnectionFacade.getInstance().getManager().stopConnection();
    }
}
