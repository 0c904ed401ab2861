/*
 * Hands a send's failure, retry or success to callbacks, plus any extra callbacks passed with that
 * call.
 */
package com.quavatro.cyvozo.tracker.send.base;

/**
 * 向发送回调分发发送结果
 */
public interface SendEventDispatcher {

    void dispatchFailureEvent(String reason, SendCallback... extraCallbacks);

    void dispatchRetryEvent(String reason, SendCallback... extraCallbacks);

    void dispatchSuccessEvent(SendCallback... extraCallbacks);
}
