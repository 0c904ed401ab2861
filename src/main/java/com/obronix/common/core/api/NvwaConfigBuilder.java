/*
 * Mutable settings holder handed to NvwaCommonService. Each setter stores one value and returns
 * the same object so calls chain, and build() checks the required values and then returns that
 * object unchanged. publicUrl, testUrl and session start as empty strings and uid as 0, while the
 * other fields stay null or 0 until set. The fields are public, so code can also read or write
 * them directly and skip the check in build().
 */
package com.obronix.common.core.api;

import android.text.TextUtils;

import com.obronix.common.baselibcomponent.util.ProguardKeep;

import conn.client.core.channel.ConnectionListener;

public class NvwaConfigBuilder implements ProguardKeep {
    /**
     * Must be non-zero for build() to accept the settings.
     */
    public int connectionSession;
    public String publicUrl = "";
    public String testUrl = "";
    public long uid = 0;
    public String session = "";
    public String cv;
    public String appKey;
    public String publicHost;
    public String testHost;
    /**
     * build() only checks that this is non-zero, so any other value, positive or negative, passes.
     */
    public int isPublicEnv;
    /**
     * Connection-state listener carried along with the settings; build() accepts null here.
     */
    public ConnectionListener mConnStateObserver;

    public NvwaConfigBuilder setConnectionSession(int connectionSession) {
        this.connectionSession = connectionSession;
        return this;
    }

    public NvwaConfigBuilder setPublicUrl(String publicUrl) {
        this.publicUrl = publicUrl;
        return this;
    }

    public NvwaConfigBuilder setTestUrl(String testUrl) {
        this.testUrl = testUrl;
        return this;
    }

    public NvwaConfigBuilder setUid(long uid) {
        this.uid = uid;
        return this;
    }

    public NvwaConfigBuilder setSession(String session) {
        this.session = session;
        return this;
    }

    public NvwaConfigBuilder setCv(String cv) {
        this.cv = cv;
        return this;
    }

    public NvwaConfigBuilder setAppKey(String appKey) {
        this.appKey = appKey;
        return this;
    }

    public NvwaConfigBuilder setPublicHost(String publicHost) {
        this.publicHost = publicHost;
        return this;
    }

    public NvwaConfigBuilder setTestHost(String testHost) {
        this.testHost = testHost;
        return this;
    }

    public NvwaConfigBuilder setIsPublicEnv(int isPublicEnv) {
        this.isPublicEnv = isPublicEnv;
        return this;
    }

    public NvwaConfigBuilder setConnStateObserver(ConnectionListener mConnStateObserver) {
        this.mConnStateObserver = mConnStateObserver;
        return this;
    }


    /**
     * Throws unless appKey, cv, publicHost and testHost are non-empty and connectionSession and
     * isPublicEnv are non-zero. For example, appKey "k" with connectionSession 0 fails, and the
     * same values with connectionSession 3 and isPublicEnv 1 pass once cv and both hosts are set.
     * publicUrl, testUrl, uid, session and the observer are not checked.
     */
    public NvwaConfigBuilder build() throws IllegalArgumentException {
        if (!(TextUtils.isEmpty(getAppKey()) || getConnectionSession() == 0 || TextUtils.isEmpty(getCv()) ||
                //域名配置
                TextUtils.isEmpty(getPublicHost()) || TextUtils.isEmpty(getTestHost()) ||
                //环境配置
                getIsPublicEnv() == 0
        )) {
            return this;
        } else {
            throw new IllegalArgumentException("NvwaCommonService init arguments error !!!");
        }
    }

    public int getConnectionSession() {
        return connectionSession;
    }

    public String getPublicUrl() {
        return publicUrl;
    }

    public String getTestUrl() {
        return testUrl;
    }

    public long getUid() {
        return uid;
    }

    public String getSession() {
        return session;
    }

    public String getCv() {
        return cv;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getPublicHost() {
        return publicHost;
    }

    public String getTestHost() {
        return testHost;
    }

    public int getIsPublicEnv() {
        return isPublicEnv;
    }

    public ConnectionListener getConnStateObserver() {
        return mConnStateObserver;
    }
}
