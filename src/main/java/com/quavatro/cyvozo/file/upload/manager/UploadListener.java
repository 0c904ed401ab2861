package com.quavatro.cyvozo.file.upload.manager;

/**
 * Events of one upload: onStart, then onProgress as the file is sent, then onSuccess with the
 * file's URL on the server and its MD5, or onFailure with a code and a reason.
 */
public interface UploadListener {
    void onStart();

    void onProgress(long totalSize, long currentSize);

    void onSuccess(String url, String md5);

    void onFailure(int errorCode, String error);
}
