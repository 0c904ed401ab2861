package com.talrivan.cupid;

import com.obronix.common.serviceinfo.ServiceInfoStorage;
import com.talrivan.cupid.utils.IKComponentInstaller;

import app.sdk.lifecycle.registry.ServiceRegistry;

/** The static state the SDK start leaves behind; a new process starts without it. */
public final class SdkState {

    private SdkState() {
    }

    /**
     * Points the service-info directory at a loopback port nothing listens on, so the refresh the
     * SDK start runs calls no outside address.
     */
    public static void keepServiceInfoOnLoopback() {
        ServiceInfoStorage.setPublicHost("http://127.0.0.1:1");
        ServiceInfoStorage.setPublicUrl("http://127.0.0.1:1/serviceinfo");
    }

    public static void reset() {
        ServiceRegistry.getInstance().services.clear();
        IKComponentInstaller installer = IKComponentInstaller.getInstance();
        installer.mComponents.clear();
        installer.firstActivityCreate = false;
        installer.mForegroundCount = 0;
    }
}
