/*
 * Keeps the service address lists for the current server environment and resolves URL keys against
 * them. Each environment has two ServiceInfoStore instances, a general one and an nvwa one, built
 * from a preference cache key and bundled asset JSON. The environment is read again from
 * ServiceInfoStorage before each lookup or refresh, and switching it rebuilds both stores. refresh
 * fetches both lists in the background, with the primary request first and the environment's
 * backup URL after it.
 */
package com.obronix.common.serviceinfo;

import android.content.res.AssetManager;
import android.text.TextUtils;

import com.quavatro.cyvozo.base.utils.io.IOUtils;
import com.quavatro.cyvozo.base.utils.io.PreferenceStore;
import com.quavatro.cyvozo.network.http.responser.RspInkeDefault;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import rx.Observable;
import rx.schedulers.Schedulers;

/**
 * 服务地址管理。
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public class ServiceInfoManager {

    public static final String TAG = "ServiceInfoManager";

    public static final boolean VALIDATE_CONTRACT = false;

    /**
     * 服务器环境
     */
    @SuppressWarnings("WeakerAccess")
    public enum Environment {

        /**
         * 测试环境
         */
        TestEnv() {
            @Override
            public String getBackupUpdateUrl() {
                // A URL saved in ServiceInfoStorage overrides the built-in test backup URL, and
                // the public environment below follows the same rule.
                if (!TextUtils.isEmpty(ServiceInfoStorage.getTestUrl())) {
                    return ServiceInfoStorage.getTestUrl();
                } else {
                    return "http://testapi.host.example/api/v2/base/serviceinfo/info";
                }
            }

            @Override
            public String getLocalCacheKey() {
                return "service-info-cache-test-env-s";
            }

            @Override
            public String getBuiltInServiceInfoConfig() {
                return readAsserts("test_host.json");
            }

            @Override
            public String getNvwaLocalCacheKey() {
                // The nvwa cache key is the general key with "-nvwa" appended, so the two stores
                // never share a preference entry.
                return getLocalCacheKey() + "-" + "nvwa";
            }

            @Override
            public String getNvwaBuiltInServiceInfoConfig() {
                return readAsserts("test_host_nvwa.json");
            }
        },
        /**
         * 线上环境
         */
        PublicEnv() {
            @Override
            public String getBackupUpdateUrl() {
                if (!TextUtils.isEmpty(ServiceInfoStorage.getPublicUrl())) {
                    return ServiceInfoStorage.getPublicUrl();
                } else {
                    return "https://service.host.example/api/v1/base/serviceinfo/info";
                }
            }

            @Override
            public String getLocalCacheKey() {
                return "service-info-cache-public-env-s";
            }

            @Override
            public String getBuiltInServiceInfoConfig() {
                return readAsserts("public_host.json");
            }

            @Override
            public String getNvwaLocalCacheKey() {
                return getLocalCacheKey() + "-" + "nvwa";
            }

            @Override
            public String getNvwaBuiltInServiceInfoConfig() {
                return readAsserts("public_host_nvwa.json");
            }
        }
        ;

        public abstract String getBackupUpdateUrl();

        public abstract String getLocalCacheKey();

        public abstract String getBuiltInServiceInfoConfig();

        public abstract String getNvwaLocalCacheKey();

        public abstract String getNvwaBuiltInServiceInfoConfig();

        /**
         * Reads a bundled asset as text in 1024-char chunks with the platform default charset. On
         * an IOException it returns "", and the reader is closed either way. ServiceInfoContext
         * must already hold the application context.
         */
        public static String readAsserts(String fileName) {
            BufferedReader reader = null;
            try {
                AssetManager assetManager = ServiceInfoContext.getAppContext().getAssets();
                InputStream inputStream = assetManager.open(fileName);
                reader = new BufferedReader(new InputStreamReader(inputStream));

                StringBuilder sb = new StringBuilder();
                char[] buff = new char[1024];
                int len;
                while ((len = reader.read(buff)) != -1) {
                    sb.append(buff, 0, len);
                }
                return sb.toString();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                IOUtils.closeQuietly(reader);
            }
            return "";
        }

    }

    public static final ServiceInfoManager instance = new ServiceInfoManager();

    public static ServiceInfoManager getInstance() {
        return instance;
    }

    /**
     * 存储服务列表
     */
    public volatile ServiceInfoStore mServiceInfoStore;

    // Null until the first setEnv. It is volatile so reads made outside the lock, such as the
    // update callbacks in refresh, see the latest replaced store.
    public volatile ServiceInfoStore mNvwaServiceStore;

    /**
     * 当前环境
     */
    public Environment mEnv = null;

    public ServiceInfoStateCallback mServiceInfoStateCallback;

    /**
     * 获取网络返回内容
     *
     * @param response 网络返回
     * @return 返回内容
     */
    public static <T> String getRawResult(RspInkeDefault<T> response) {
        // Returns a placeholder text instead of failing when the response is null.
        return response == null ? "response == null" : response.getRawResult();
    }

    // Any stored value other than 2 selects the public environment. Because setEnv returns early
    // for an unchanged environment, calling this on every access rebuilds the stores only after
    // the stored value changes.
    private synchronized void makeSureEnvExists() {
        // 2 表示测试环境
        if (ServiceInfoStorage.getPublicEnv() != 2) {
            setEnv(Environment.PublicEnv);
        } else {
            setEnv(Environment.TestEnv);
        }
    }

    /**
     * 根据服务提供者接口的key值获取
     *
     * @param key 请求域名服务地址key值
     */
    public synchronized String getUrl(String key) {
        makeSureEnvExists();

        // The nvwa store is checked first, and the general store only when it has no URL for the
        // key.
        String url = mNvwaServiceStore.getUrl(key);
        if (TextUtils.isEmpty(url)) {
            url = mServiceInfoStore.getUrl(key);
        }

        // A non-empty value not starting with "http" is treated as relative and prefixed with the
        // stored host of the current environment. For example, "/api/x" becomes the public host
        // followed by "/api/x" when the stored environment is not 2. An empty result is returned
        // unchanged.
        if (!TextUtils.isEmpty(url) && !url.startsWith("http")) {
            if (ServiceInfoStorage.getPublicEnv() == 2) {
                url = ServiceInfoStorage.getTestHost() + url;
            } else {
                url = ServiceInfoStorage.getPublicHost() + url;
            }
        }

        return url;
    }

    public synchronized void refresh() {
        makeSureEnvExists();
        if (mEnv == null) {
            throw new IllegalStateException("还没有设置环境");
        }
        // concat starts the backup request only if the primary one completes without a matching
        // response. takeFirst stops at the first successful response with a non-null entity, and
        // that entity updates the store. Errors end in the empty handler, leaving the store as it
        // was.
        Observable.concat(
                WebService.reqServiceInfo(false, mServiceInfoStore.getMd5()),
                WebService.reqServiceInfoFromBackupHost(mEnv.getBackupUpdateUrl()))
                .takeFirst(rspInkeDefault -> rspInkeDefault != null && rspInkeDefault.isSuccess() && rspInkeDefault.getResultEntity() != null)
                .subscribeOn(Schedulers.io())
                .subscribe(rspInkeDefault -> {
                    mServiceInfoStore.update(rspInkeDefault.getResultEntity());
                }, e -> {
                });

        // Same flow for the nvwa store, passing true and the nvwa store's own MD5.
        Observable.concat(
                WebService.reqServiceInfo(true, mNvwaServiceStore.getMd5()),
                WebService.reqServiceInfoFromBackupHost(mEnv.getBackupUpdateUrl()))
                .takeFirst(rspInkeDefault -> rspInkeDefault != null && rspInkeDefault.isSuccess() && rspInkeDefault.getResultEntity() != null)
                .subscribeOn(Schedulers.io())
                .subscribe(rspInkeDefault -> {
                    mNvwaServiceStore.update(rspInkeDefault.getResultEntity());
                }, e -> {
                });

    }

    public synchronized void setEnv(Environment env) {
        // Selecting the current environment again does nothing, so the existing stores and their
        // loaded data are kept.
        if (mEnv == env) {
            return;
        }
        this.mEnv = env;
        if (mServiceInfoStore != null) {
            mServiceInfoStore.clear();
        }

        // Each store is built on a string preference keyed by the environment's cache key, with
        // that environment's bundled asset JSON passed alongside. Both assets are read again on
        // every switch.
        mServiceInfoStore = new ServiceInfoStore(PreferenceStore.ofString(mEnv.getLocalCacheKey(), mEnv.getBuiltInServiceInfoConfig()));

        mNvwaServiceStore = new ServiceInfoStore(PreferenceStore.ofString(mEnv.getNvwaLocalCacheKey(), mEnv.getNvwaBuiltInServiceInfoConfig()));
    }

    public void setEnvCallback(ServiceInfoStateCallback serviceInfoStateCallback) {
        this.mServiceInfoStateCallback = serviceInfoStateCallback;
    }

}
