package com.talrivan.cupid;

import com.quavatro.cyvozo.atom.AtomManager;
import com.talrivan.cupid.utils.IKComponentInstaller;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import app.sdk.lifecycle.registry.ServiceRegistry;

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
    }
}
