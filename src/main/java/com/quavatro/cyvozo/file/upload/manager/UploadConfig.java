package com.quavatro.cyvozo.file.upload.manager;

/**
 * Where IKUploadManager sends files; asked at each upload.
 */
public interface UploadConfig {
    String getUploadUrl();
}
