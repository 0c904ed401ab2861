/*
 * Supplies a client version and a package environment, loaded once per instance on the first
 * getter call through a double-checked lock. getPackageEnv builds on the loaded environment and
 * lets the env_config preference override it, except in release builds whose original environment
 * is 0.
 */
package com.obronix.common.channelconfig.services;

import android.app.Application;
import android.content.pm.PackageManager;

import com.quavatro.cyvozo.base.utils.collection.Tuple2;
import com.quavatro.cyvozo.base.utils.io.PreferenceStore;
import com.quavatro.cyvozo.logger.IKLog;

import app.sdk.lifecycle.registry.ServiceRegistry;

/**
 * @description: Meta-Data在AndroidManifest.xml中标签meta-data的子元素
 */

public class ChannelMetaDataFetcher {
    public Application mApp;
    /**
     * first为客户端版本号，second为app环境
     */
    public Tuple2<String, Integer> mMetaData;

    public ChannelMetaDataFetcher(Application app){
        this.mApp = app;
    }

    /**
     * Meta-Data数据是否从AndroidManifest.xml中读取
     */
    private void checkMetaDataLock() {
        // The outer check skips the lock once the pair exists. The inner check stops two threads
        // that both saw null from loading it twice.
        if (null == mMetaData) {
            synchronized (this) {
                if (null == mMetaData) {
                    mMetaData = loadMetaData();
                }
            }
        }
    }

    private Tuple2<String, Integer> loadMetaData() {
        String clientVersion = "";
        Integer packageEnv = 0;
        try {
            mApp.getPackageManager().getApplicationInfo(mApp.getPackageName(), PackageManager.GET_META_DATA);
            IKLog.i("客户端版本号: %s, 当前环境: %s", clientVersion, packageEnv);
        }catch (Exception e) {
            // A failed lookup is rethrown only in debuggable builds. Otherwise the empty version
            // and environment 0 set above are returned and cached.
            if (ServiceRegistry.getInstance().isDebuggable()){
                throw new RuntimeException("impossible", e);
            }
        }
        return Tuple2.of(clientVersion, packageEnv);
    }

    public String getClientVersion() {
        checkMetaDataLock();
        return mMetaData.getFirst();
    }

    public int getOriginPackageEnv() {
        checkMetaDataLock();
        return mMetaData.getSecond();
    }


    /**
     * 非调试包且原始环境为0时直接返回0，否则以本地配置env_config为准，默认取原始环境
     */
    public int getPackageEnv() {
        Integer originPackageEnv = getOriginPackageEnv();
        // Example: a release build with original 0 returns 0 whatever env_config holds. A
        // debuggable build with original 0 and env_config 2 returns 2. With no env_config stored,
        // the original value is returned.
        if (!ServiceRegistry.getInstance().isDebuggable() && originPackageEnv == 0){
            return 0;
        }
        return PreferenceStore.PREFERENCES_SUPPLIER.get().getInt("env_config", originPackageEnv);
    }
}
