package com.wellara.core.network.api;

import okhttp3.Headers;

/**
 * Request callback; success gets the message, response headers and parsed data.
 */
public interface NetworkCallbackV2<T> {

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
    void onSuccess(String msg, Headers rsp, T data);
}
