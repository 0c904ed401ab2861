package com.quavatro.cyvozo.tracker.send.base;

/**
 * 埋点发送结果回调
 */
public interface SendCallback {

    /** 发送成功 */
    void onSuccess();

    /** 发送失败 */
    void onFailure(String errorMsg);

    /** 发送失败后重试 */
    void onRetry(String reason);
}
