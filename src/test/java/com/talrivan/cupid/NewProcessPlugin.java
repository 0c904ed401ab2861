package com.talrivan.cupid;

import com.quavatro.cyvozo.atom.AtomManager;
import com.quavatro.cyvozo.network.http.OkHttpClientManager;
import com.talrivan.cupid.flutter.PlatformPluginCache;
import com.talrivan.cupid.utils.IKComponentInstaller;
import com.talrivan.cupid.utils.Tracer;
import com.wellara.core.network.IKNetworkManager;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import app.import_.connection.ConnectionFacade;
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
        ConnectionFacade.getInstance().getManager().stopConnection();
    }
}
