/*
 * Hooks this library into the app lifecycle: before the app is created it makes one
 * NvwaCommonServiceImpl and registers it in ServiceRegistry under NvwaCommonService, so every
 * lookup of that interface gets the same instance. attachBaseContext installs the crash handler on
 * the given context. The foreground, background, first-activity and after-create callbacks only
 * defer to the interface's default methods.
 */
package com.obronix.common.core;

import android.app.Application;
import android.content.Context;

import com.obronix.common.core.api.NvwaCommonService;
import com.obronix.common.core.crash.NvwaCrashHandler;
import com.obronix.common.core.impl.NvwaCommonServiceImpl;

import app.sdk.lifecycle.callback.AppLifecycleListener;
import app.sdk.lifecycle.provider.Provider;
import app.sdk.lifecycle.registry.ServiceRegistry;

public class NvwaCommonComponent implements AppLifecycleListener {

    @Override
    public void beforeAppCreate(Application context) {
        // Created once outside the provider, so getImpl returns this same object on every call
        // instead of building a new one.
        NvwaCommonService impl = new NvwaCommonServiceImpl();
        ServiceRegistry.getInstance()
                .registerService(NvwaCommonService.class,
                        new Provider<NvwaCommonService>() {
                            @Override
                            public NvwaCommonService getImpl() {
                                return impl;
                            }
                        });
    }

    @Override
    public void afterAppCreate(Application application) {
        AppLifecycleListener.super.afterAppCreate(application);
    }

    @Override
    public void onAppForeground() {
        AppLifecycleListener.super.onAppForeground();
    }

    @Override
    public void onAppBackground() {
        AppLifecycleListener.super.onAppBackground();
    }

    @Override
    public void onFirstActivityCreate() {
        AppLifecycleListener.super.onFirstActivityCreate();
    }

    public void attachBaseContext(Context base) {
        //这里提前使用
        NvwaCrashHandler.getInstance().init(base);
    }
}
