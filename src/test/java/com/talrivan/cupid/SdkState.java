package com.talrivan.cupid;

import com.talrivan.cupid.utils.IKComponentInstaller;

import app.sdk.lifecycle.registry.ServiceRegistry;

/** The static state the SDK start leaves behind; a new process starts without it. */
public final class SdkState {

    private SdkState() {
    }

    public static void reset() {
        ServiceRegistry.getInstance().services.clear();
        IKComponentInstaller installer = IKComponentInstaller.getInstance();
        installer.mComponents.clear();
        installer.firstActivityCreate = false;
        installer.mForegroundCount = 0;
    }
}
