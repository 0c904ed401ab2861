/*
 * Carries one HTTP result: the body text, a millisecond timestamp, response headers, and flags
 * marking a cached copy or a failed call with its message.
 */
package com.quavatro.cyvozo.network.http;

import okhttp3.Headers;

public class NetWorkResultEntity {
    public String resultJsonStr;
    public long time;
    public boolean isCache = false;
    public boolean isOkHttpSuccess = true;

    public String errorMessage = "";

    public Headers headers;

    /**
     * Stamps the current time when the response is wrapped.
     */
    public NetWorkResultEntity(String resultJsonStr, Headers headers) {
        this.resultJsonStr = resultJsonStr;
        time = System.currentTimeMillis();
        this.headers = headers;
    }

    /**
     * Any message, even an empty one, marks the call failed.
     */
    public void setErrorMessage(String errorMessage) {
        this.isOkHttpSuccess = false;
        this.errorMessage = errorMessage;
    }

    /**
     * Uses the given timestamp and leaves headers null.
     */
    public NetWorkResultEntity(String resultJsonStr, long time) {
        this.resultJsonStr = resultJsonStr;
        this.time = time;
    }
}
