package com.wellara.core.network.api;

import okhttp3.Headers;

/**
 * Like NetworkCallbackV2, but success also receives an int error code.
 */
public interface NetworkCallbackV3<T> {

    /**
     * 请求失败回调
     *
     * @param errCode 错误码
     * @param message 错误信息描述
     */
    void onFailure(int errCode, String message, Throwable throwable);


    /**
     * 请求成功回调
     */
    void onSuccess(String msg, int errCode, Headers rsp, T data);
}
