package com.quavatro.cyvozo.network.http;

/**
 * The outcome of one request: the parsed response, or the error code and message.
 */
public interface NetworkCallback<T> {
    void onSuccess(T result);

    void onFail(int errorCode, String errorMessage);
}
