package com.talrivan.cupid;

import com.quavatro.cyvozo.atom.AtomManager;
import com.quavatro.cyvozo.ikdnsoptimize.core.AppPingHelper;
import com.quavatro.cyvozo.network.http.OkHttpClientManager;
import com.quavatro.cyvozo.timeconfig.AHTimeConfigManager;
import com.quavatro.cyvozo.tracker.Trackers;
import com.talrivan.cupid.component.TrackerComponent;
import com.talrivan.cupid.flutter.PlatformPluginCache;
import com.talrivan.cupid.utils.IKComponentInstaller;
import com.talrivan.cupid.utils.Tracer;
import com.wellara.core.network.IKNetworkManager;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import app.lifecycle2.AppLifecycleTracker;
import app.sdk.lifecycle.registry.ServiceRegistry;
import io.flutter.embedding.engine.FlutterEngineCache;

/**
 * Robolectric keeps static state between tests, but each test starts the app as a new process
 * does: before the application is made, the state the SDK start leaves behind is dropped.
 * (Registered in META-INF/services.)
 */
public class NewProcessPlugin implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        ServiceRegistry.getInstance().services.clear();
        IKComponentInstaller installer = IKComponentInstaller.getInstance();
        installer.mComponents.clear();
        installer.firstActivityCreate = false;
        installer.mForegroundCount = 0;
        AtomManager.getInstance().mContext = null;
        IKNetworkManager.getInstance().mOkHttpClient = null;
        FlutterEngineCache.getInstance().clear();
        PlatformPluginCache.getInstance().put(null);
        Tracer.resetEventList();
        Tracer.TracerStatus.sMainShowCount = 0;
        TrackerArgumentsManager.getInstance().smid = "";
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
        AppLifecycleTracker.getInstance().inForeground = true;
    }
}
