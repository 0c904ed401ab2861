/*
 * Progress listener for network transfers, adding start, tagged finish with the Response, and
 * failure callbacks.
 */
package com.wellara.core.network.api;

import com.wellara.core.network.http.Progressive;

import okhttp3.Response;

/**
 * @Description 网络进度监听
 */
public interface ProgressListenerV3 extends Progressive {
    void onStart();

    void onFinished(String tag, Response result);

    void onFailure(int tag, String errorCode);
}
