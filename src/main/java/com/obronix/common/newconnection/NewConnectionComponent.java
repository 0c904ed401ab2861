/*
 * Application lifecycle component that, before the application is created, builds one
 * NewConnServiceImpl and registers it in the ServiceRegistry under the NewConnectionService
 * interface so other code can look it up by type. The other lifecycle hooks hand off to the
 * matching LifecycleCallbacksKt helpers, and attachBaseContext does nothing.
 */
package com.obronix.common.newconnection;

import android.app.Application;
import android.content.Context;

import com.obronix.common.newconnection.api.NewConnectionService;
import com.obronix.common.newconnection.impl.NewConnServiceImpl;

import app.sdk.lifecycle.callback.AppLifecycleListener;
import app.sdk.lifecycle.callback.LifecycleCallbacksKt;
import app.sdk.lifecycle.provider.Provider;
import app.sdk.lifecycle.registry.ServiceRegistry;

public class NewConnectionComponent implements AppLifecycleListener {

    @Override
    public void beforeAppCreate(Application application) {
        NewConnectionService connectionFacade = new NewConnServiceImpl();
        // The provider captures the single instance built above and returns it on every getImpl
        // call, so every caller shares one service object.
        ServiceRegistry.getInstance().registerService(NewConnectionService.class, new Provider<NewConnectionService>() {
            @Override
            public NewConnectionService getImpl() {
                return connectionFacade;
            }
        });
    }

    @Override
    public void afterAppCreate(Application application) {
        LifecycleCallbacksKt.afterAppCreate(this, application);
    }

    public void attachBaseContext(Context context) {
    }

    /**
     * Fixed priority reported to the lifecycle framework for ordering this component against
     * others.
     */
    public short getPriority() {
        return 1700;
    }

    @Override
    public void onAppBackground() {
        LifecycleCallbacksKt.onAppBackground(this);
    }

    @Override
    public void onAppForeground() {
        LifecycleCallbacksKt.onAppForeground(this);
    }

    /**
     * The varargs array is passed on unchanged.
     */
    public void onEvent(String event, Object... args) {
        LifecycleCallbacksKt.onEvent(this, event, args);
    }

    @Override
    public void onFirstActivityCreate() {
        LifecycleCallbacksKt.onFirstActivityCreate(this);
    }
}
