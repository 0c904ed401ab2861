/*
 * At startup, before the application is created, stores the Application in both the GlobalContext
 * and NvwaGlobalContext holders so code without its own Context can reach it; attachBaseContext
 * does nothing.
 */
package com.obronix.common.baselibcomponent;

import android.app.Application;
import android.content.Context;

import com.quavatro.cyvozo.base.utils.GlobalContext;
import com.obronix.common.baselibcomponent.util.NvwaGlobalContext;

import app.sdk.lifecycle.callback.AppLifecycleListener;

public class BaseLibComponent implements AppLifecycleListener {
    @Override
    public void attachBaseContext(Context base) {

    }

    @Override
    public void beforeAppCreate(Application application) {
        GlobalContext.setApplication(application);
        GlobalContext.setAppContext(application);
        NvwaGlobalContext.setAppContext(application);
    }
}
