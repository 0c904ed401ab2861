/*
 * Sets up the network layer while the application starts, during beforeAppCreate. It creates one
 * NvwaNetworkServiceImpl, registers a provider for it, initialises it, and then initialises
 * OkHttpClientManager. Every other lifecycle callback forwards to the LifecycleCallbacksKt
 * defaults.
 */
package com.obronix.common.network;

import android.app.Application;
import android.content.Context;

import com.quavatro.cyvozo.network.http.OkHttpClientManager;
import com.obronix.common.network.api.NvwaNetworkService;
import com.obronix.common.network.impl.NvwaNetworkServiceImpl;

import app.sdk.lifecycle.callback.AppLifecycleListener;
import app.sdk.lifecycle.callback.LifecycleCallbacksKt;
import app.sdk.lifecycle.provider.Provider;
import app.sdk.lifecycle.registry.ServiceRegistry;

public class NetworkComponent implements AppLifecycleListener {
    @Override
    public void beforeAppCreate(Application application) {
        NvwaNetworkService networkService = new NvwaNetworkServiceImpl();
        // The provider returns the same captured instance on every lookup. It is registered before
        // init, so lookups made during init already find it.
        ServiceRegistry.getInstance().registerService(NvwaNetworkService.class, new Provider<NvwaNetworkService>() {
            @Override
            public NvwaNetworkService getImpl() {
                return networkService;
            }
        });
        networkService.init(application);
        // newBuilder().build() creates a new client that copies the current client's
        // configuration, and the manager is initialised with that copy.
        OkHttpClientManager.init(OkHttpClientManager.getClient().newBuilder().build(), application);
    }

    @Override
    public void afterAppCreate(Application application) {
        LifecycleCallbacksKt.afterAppCreate(this, application);
    }

    public void attachBaseContext(Context context) {}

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
