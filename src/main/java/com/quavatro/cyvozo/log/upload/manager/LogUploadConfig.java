package com.quavatro.cyvozo.log.upload.manager;

import android.content.Context;

/**
 * What the log uploader needs from its host: the business name, the user, and the three server
 * URLs (upload token, fetch-task status, fetch result).
 */
public interface LogUploadConfig {

    String getBizName();

    Context getContext();

    String getResultUpdateUrl();

    String getStatusQueryUrl();

    String getTokenUrl();

    String getUid();
}
