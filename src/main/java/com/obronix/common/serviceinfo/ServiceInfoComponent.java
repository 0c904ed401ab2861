/*
 * Wires the service-info module into the app lifecycle. Before the application is created, it
 * registers a ServiceInfoService provider, stores the application context and starts the periodic
 * refresh through RefreshStrategy. Login and logout events arriving through onEvent trigger extra
 * refreshes, and the other callbacks go to the LifecycleCallbacksKt defaults.
 */
package com.obronix.common.serviceinfo;

import android.app.Application;
import android.content.Context;

import com.obronix.common.serviceinfo.api.ServiceInfoService;
import com.obronix.common.serviceinfo.impl.ServiceInfoServiceImpl;

import app.sdk.lifecycle.callback.AppLifecycleListener;
import app.sdk.lifecycle.callback.LifecycleCallbacksKt;
import app.sdk.lifecycle.provider.Provider;
import app.sdk.lifecycle.registry.ServiceRegistry;

/**
 * 注册{@link ServiceInfoService}到{@link ServiceRegistry}
 */
@SuppressWarnings("WeakerAccess")
public class ServiceInfoComponent implements AppLifecycleListener {

    /**
     * Created in beforeAppCreate. onEvent dereferences it, so that callback must have run first.
     */
    public RefreshStrategy refreshStrategy;

    @Override
    public void beforeAppCreate(Application application) {
        ServiceRegistry.getInstance().registerService(ServiceInfoService.class, new Provider<ServiceInfoService>() {
            @Override
            public ServiceInfoService getImpl() {
                return new ServiceInfoServiceImpl();
            }
        });
        // The context must be set before initOnAppStart, because the first refresh starts with no
        // delay and may read bundled assets through ServiceInfoContext.
        ServiceInfoContext.setAppContext(application);
        refreshStrategy = new RefreshStrategy(ServiceInfoManager.getInstance());
        refreshStrategy.initOnAppStart();
    }

    /**
     * Only the "afterLogin" and "afterLogout" event names cause a refresh; any other name is
     * ignored, and the extra arguments are never read.
     */
    public void onEvent(String obj, Object... objArr) {
        switch (obj) {
            case "afterLogin":
                //用户登录时刷新
                refreshStrategy.onLogin();
                break;
            case "afterLogout":
                //用户登出时刷新
                refreshStrategy.onLogout();
                break;
            default:
                break;
        }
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

    @Override
    public void onFirstActivityCreate() {
        LifecycleCallbacksKt.onFirstActivityCreate(this);
    }

}
