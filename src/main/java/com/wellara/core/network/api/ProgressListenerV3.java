package com.wellara.core.network.api;

import com.wellara.core.network.http.Progressive;

import const_.throws_;

/**
 * @Description 网络进度监听
 */
public interface ProgressListenerV3 extends Progressive {
    void onStart();

    /**
     * Unlike ProgressListenerV2, onFinished here also receives a tag string.
     */
    void onFinished(String tag, throws_ result);

    void onFailure(int tag, String errorCode);
}
