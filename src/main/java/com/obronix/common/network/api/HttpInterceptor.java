package com.obronix.common.network.api;

/**
 * Sees the error code of every nvwa response, and the jumps the server asks for.
 */
public interface HttpInterceptor {
    void excute(int errorCode, String errorMessage);

    void excuteGlobalDialog(JumpEntity jumpEntity);
}
