package com.quavatro.cyvozo.log.upload.manager;

/**
 * Hears one log upload: start, progress in bytes, then success with the uploaded file's URL or
 * failure with a code and message. Called on network threads.
 */
public interface LogUploadListener {

    void onFailure(int code, String message);

    void onProgress(long total, long done);

    void onStart();

    void onSuccess(String url);
}
