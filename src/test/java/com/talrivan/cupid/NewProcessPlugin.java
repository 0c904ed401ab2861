package com.talrivan.cupid;

import android.os.Looper;

import com.quavatro.cyvozo.atom.AtomManager;
import com.quavatro.ikpush.PushFacade;
import com.talrivan.badge.platform.BadgeManager;
import com.quavatro.ikpush.handler.passthrough.PassThroughHandler;
import com.talrivan.cupid.push.PushLinkExtractor;
import com.quavatro.cyvozo.network.http.OkHttpClientManager;
import com.talrivan.cupid.flutter.PlatformPluginCache;
import com.talrivan.cupid.utils.IKComponentInstaller;
import com.talrivan.cupid.utils.Tracer;
import com.wellara.core.network.IKNetworkManager;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import app.crash.CrashSdk;
import app.sdk.lifecycle.registry.ServiceRegistry;
import io.flutter.embedding.engine.FlutterEngineCache;
import io.rong.common.fwlog.FwLog;

/**
 * Robolectric keeps static state between tests, but each test starts the app as a new process
 * does: before the application is made, the state the SDK start leaves behind is dropped.
 * (Registered in META-INF/services.)
 */
public class NewProcessPlugin implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        try {
            // A new process has a new default bus: no web page or plugin of an earlier test is subscribed.
            java.lang.reflect.Field bus = org.greenrobot.eventbus.EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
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
        BadgeManager.getInstance().mShortcutBadge = null;
        io.flutter.plugins.UserInfoPlugin.sUid = "";
        PushFacade push = PushFacade.getInstance();
        push.mPushListeners.clear();
        push.mPushLoaders.clear();
        push.mPushConfig = null;
        if (push.smidTimerService != null) {
            push.smidTimerService.shutdownNow();
            push.smidTimerService = null;
        }
        PushLinkExtractor.getInstance().pushLink = null;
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
    }
}
