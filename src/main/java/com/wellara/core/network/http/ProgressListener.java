package com.wellara.core.network.http;

/**
 * @description 网络进度监听; unlike ProgressListenerV2/V3, onFinished receives nothing.
 */
public interface ProgressListener extends Progressive {
    void onStart();

    void onFinished();

    void onFailure(int code, String msg);
}
