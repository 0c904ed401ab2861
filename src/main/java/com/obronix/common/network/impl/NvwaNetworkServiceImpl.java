/*
 * Records the application as the network module's context on init, and hands out whatever
 * interceptor sits in the public field, which is null until something assigns it.
 */
package com.obronix.common.network.impl;

import android.app.Application;

import com.obronix.common.network.NetworkContext;
import com.obronix.common.network.api.HttpInterceptor;
import com.obronix.common.network.api.NvwaNetworkService;

public class NvwaNetworkServiceImpl implements NvwaNetworkService {
    public HttpInterceptor mHttpInterceptor;

    @Override
    public void init(Application application) {
        NetworkContext.setAppContext(application);
    }

    @Override
    public HttpInterceptor getHttpInterceptor() {
        return mHttpInterceptor;
    }
}
