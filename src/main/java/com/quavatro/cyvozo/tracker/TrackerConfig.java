/*
 * Supplies settings and identity values: Trackers reads it at init and for each event's biz
 * prefix, and TrackerAtomManager copies its fields into every common-parameter map.
 */
package com.quavatro.cyvozo.tracker;

import okhttp3.OkHttpClient;

import java.util.HashMap;

public interface TrackerConfig {

    String getCv();

    String getLc();

    String getAfid();

    String getSourceInfo();

    String getLogId();

    /**
     * A change in this value between calls to getAtomMap resets the sequence counter to 0.
     */
    String getUid();

    String getMdPath();

    String getCC();

    String getDevi();

    String getSmid();

    String getBiz();

    boolean isDebuggable();

    String getUploadUrl();

    int getRetryInterval();

    long getExceptedSingleFileSize();

    OkHttpClient getOkHttpClient();

    /**
     * Merged last into each common-parameter map while the returned map itself is locked.
     */
    HashMap<String, String> getExtras();

    String getAid();

    String getIcc();

    String getMtId();

    String getMtxId();

    String getOaid();

    String getNdid();

    String getMsid();

    String getMeid();
}
