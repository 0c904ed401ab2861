/*
 * Hooks the nvwa connection module into the app lifecycle framework. Before the application is
 * created, it registers a provider for NvwaConnService in ServiceRegistry, so NvwaConnSdk can look
 * the service up later. Every other lifecycle callback goes to the default helpers in
 * LifecycleCallbacksKt, and attachBaseContext does nothing.
 */
package com.obronix.common.nvwaconnsdk;

import android.app.Application;
import android.content.Context;

import com.obronix.common.nvwaconnsdk.api.NvwaConnService;
import com.obronix.common.nvwaconnsdk.impl.NvwaConnServiceImpl;

import app.sdk.lifecycle.callback.AppLifecycleListener;
import app.sdk.lifecycle.callback.LifecycleCallbacksKt;
import app.sdk.lifecycle.provider.Provider;
import app.sdk.lifecycle.registry.ServiceRegistry;

public class NvwaConnSdkComponent implements AppLifecycleListener {

    @Override
    public void beforeAppCreate(Application application) {
        //注册接口，应用传入具体实现
        ServiceRegistry.getInstance().registerService(NvwaConnService.class, new Provider<NvwaConnService>() {
            @Override
            public NvwaConnService getImpl() {
                return new NvwaConnServiceImpl();
            }
        });
    }

    @Override
    public void afterAppCreate(Application application) {
        LifecycleCallbacksKt.afterAppCreate(this, application);
    }

    public void attachBaseContext(Context context) {
    }

    public short getPriority() {
        return LifecycleCallbacksKt.getPriority(this);
    }

    @Override
    public void onAppBackground() {
        LifecycleCallbacksKt.onAppBackground(this);
    }

    @Override
    public void onAppForeground() {
        LifecycleCallbacksKt.onAppForeground(this);
    }

    public void onEvent(String event, Object... args) {
        LifecycleCallbacksKt.onEvent(this, event, args);
    }

    @Override
    public void onFirstActivityCreate() {
        LifecycleCallbacksKt.onFirstActivityCreate(this);
    }
}
