/*
 * Deprecated progress listener that adds start, finish-with-Response and failure callbacks to
 * Progressive.
 */
package com.wellara.core.network.http;

import okhttp3.Response;

/**
 * @description 网络进度监听
 */
@Deprecated
public interface ProgressListenerV2 extends Progressive {
    void onStart();

    /**
     * 回调 body
     */
    void onFinished(Response result);

    /**
     * 失败回调
     */
    void onFailure(int tag, String errorCode);
}
