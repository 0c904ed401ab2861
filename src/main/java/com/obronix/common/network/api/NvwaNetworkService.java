package com.obronix.common.network.api;

import android.app.Application;

/**
 * The nvwa network module: its context and the interceptor that sees the server's error codes.
 */
public interface NvwaNetworkService {
    void init(Application application);

    /**
     * null when no interceptor is set.
     */
    HttpInterceptor getHttpInterceptor();
}
