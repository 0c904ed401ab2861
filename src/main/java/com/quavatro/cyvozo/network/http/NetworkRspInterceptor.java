package com.quavatro.cyvozo.network.http;

/**
 * Sees every raw result before it is parsed; results pass through unchanged.
 */
public class NetworkRspInterceptor {

    public static NetWorkResultEntity intercept(NetWorkResultEntity resultEntity) {
        return resultEntity;
    }
}
