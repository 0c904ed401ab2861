/*
 * Polls a configuration endpoint every 30 seconds while the app has started activities and passes
 * the result to the connection facade. refreshConfig or startRefreshConfig sets isScheduling and
 * posts the first pass after one second. Each pass either waits 30 seconds for setConnData to
 * supply a session and URL, or sends a GET built by buildUrl and then, on success or failure,
 * posts the next pass 30 seconds later. All passes run through mTaskScheduler on the main looper,
 * and stopping clears isScheduling and removes every pending post.
 */
package com.obronix.common.newconnection.api;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.wellara.core.network.IKNetworkManager;
import com.wellara.core.network.model.BaseRequest;
import com.wellara.core.network.model.BaseResponse;
import com.quavatro.cyvozo.atom.AtomManager;
import com.wellara.conn.adapter.network.ConnConfigResponse;

import app.net.endpoint.Endpoint;
import app.codec.util.LogFacade;
import app.import_.connection.ConnectionFacade;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;

public class NewConnConfigRefreshExecutor {
    public static final String TAG = "NewConnConfigRefreshExecutor";

    public static NewConnConfigRefreshExecutor INSTANCE = new NewConnConfigRefreshExecutor();

    /**
     * Every pass is posted here, so removeCallbacksAndMessages(null) cancels all pending passes at
     * once.
     */
    public Handler mTaskScheduler = new Handler(Looper.getMainLooper());

    /**
     * Zero means no session yet, and passes keep waiting until setConnData supplies a non-zero
     * value.
     */
    public long mApkSession;

    /**
     * Each pass checks this first, so a pass posted after stopping returns without sending, such
     * as the repost from a late network callback.
     */
    public volatile boolean isScheduling;

    public String mRefreshConfigUrl;

    /**
     * True while a config request has been sent and its callback has not run yet.
     */
    private volatile boolean mRequestInFlight;

    /**
     * Adds the atom model's map plus session as query parameters, with each value URL-encoded, in
     * the map's iteration order. Because session is always added, the builder always ends with
     * "&", which deleteCharAt removes. For example, base "b", entry k="a b" and session 5 give
     * "b?k=a+b&session=5" when k comes first.
     */
    private String buildUrl(String baseUrl, long apkSession) {
        Map<String, String> atomInfo = AtomManager.getInstance().getAtomModel().toNewMap();
        atomInfo.put("session", String.valueOf(apkSession));
        StringBuilder urlBuilder = new StringBuilder(baseUrl).append("?");
        for (Map.Entry<String, String> entry : atomInfo.entrySet()) {
            urlBuilder.append(entry.getKey()).append("=").append(paramEncoder(entry.getValue())).append("&");
        }
        return urlBuilder.deleteCharAt(urlBuilder.length() - 1).toString();
    }

    public static NewConnConfigRefreshExecutor getInstance() {
        return INSTANCE;
    }

    /**
     * Falls back to the raw value when encoding fails; for a null value the exception is caught
     * and buildUrl appends the text "null".
     */
    private String paramEncoder(String value) {
        try {
            value = URLEncoder.encode(value, "UTF-8");
        } catch (Exception e) {
            LogFacade.error(TAG, "paramEncoder Error: " + value, null);
        }
        return value;
    }

    private void scheduleRefreshConnConfig() {
        if (!isScheduling) {
            return;
        }

        // Missing data does not end polling: the pass sends nothing and retries in 30 seconds.
        if (mApkSession == 0 || TextUtils.isEmpty(mRefreshConfigUrl)) {
            LogFacade.debug(TAG, "null scheduleRefreshConnConfig");
            mTaskScheduler.postDelayed(() -> scheduleRefreshConnConfig(), 30 * 1000);
            return;
        }

        LogFacade.debug(TAG, "start scheduleRefreshConnConfig mRefreshConfigUrl = " + mRefreshConfigUrl + " mApkSession = " + mApkSession);

        BaseRequest request = new BaseRequest();
        request.reqUrl = buildUrl(mRefreshConfigUrl, mApkSession);
        request.reqType = IKNetworkManager.REQ_TYPE.GET;

        // Set before sending so that setConnData, while the request is pending, only updates the
        // fields and does not start a second pass; both callbacks clear it before reposting.
        mRequestInFlight = true;
        NewIkNetworkManager.getInstance().getAsyncHttp(request, new BaseResponse<>(ConnConfigResponse.class), new NewIkNetworkManager.NetworkCallback<ConnConfigResponse>() {
            @Override
            public void onFailure(int statusCode) {
                mRequestInFlight = false;
                LogFacade.debug(TAG, "scheduleRefreshConnConfig onFailure = " + statusCode);
                mTaskScheduler.postDelayed(() -> scheduleRefreshConnConfig(), 30 * 1000);
            }

            @Override
            public void onSuccess(ConnConfigResponse resultEntity) {
                mRequestInFlight = false;
                LogFacade.debug(TAG, "scheduleRefreshConnConfig onSuccess = " + ((resultEntity == null) ? "resultEntity null" : resultEntity.toString()));

                // A null response or an empty single_ips list leaves the current options
                // untouched, and polling still continues below.
                if (resultEntity != null && resultEntity.single_ips != null && resultEntity.single_ips.size() > 0) {
                    ConnectionFacade.ConnectionOptions options = new ConnectionFacade.ConnectionOptions();

                    options.connectTimeout = resultEntity.connect_timeout;
                    options.handshakeTimeout = resultEntity.handshake_timeout;
                    options.loginTimeout = resultEntity.login_timeout;
                    options.heartbeatInterval = resultEntity.heartbeat_interval;
                    options.subscribeTimeout = resultEntity.subscribe_timeout;

                    options.backupConnectTimeout = resultEntity.backup_connect_timeout;

                    options.backupReadTimeout = resultEntity.backup_read_timeout;
                    // hosts comes from single_backup_uri, while serverNodes is rebuilt from
                    // single_ips, so "host:80" becomes an Endpoint with port 80.
                    options.hosts = resultEntity.single_backup_uri;
                    options.serverNodes = new ArrayList<>();
                    // entries have the form "host:port"
                    for (String ips : resultEntity.single_ips) {
                        if (!TextUtils.isEmpty(ips)) {
                            // Entries not split into exactly two parts, such as a missing port or
                            // extra colons, are skipped. Entries with a non-numeric port are
                            // skipped too.
                            String[] ipProts = ips.split(":");
                            if (ipProts.length == 2) {
                                try {
                                    options.serverNodes.add(new Endpoint(ipProts[0], Integer.parseInt(ipProts[1])));
                                } catch (NumberFormatException e) {
                                    LogFacade.error(TAG, "invalid port: " + ips, null);
                                }
                            }
                        }
                    }
                    // Applied even if every entry was rejected, in which case serverNodes is an
                    // empty list.
                    ConnectionFacade.getInstance().applyOptions(options);
                }

                mTaskScheduler.postDelayed(() -> scheduleRefreshConnConfig(), 30 * 1000);
            }
        });
    }

    /**
     * Counts started activities. Any start while polling is stopped begins polling after 1 s.
     * Each call registers another set of callbacks.
     */
    public void refreshConfig(Application application) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            // Goes up on every start and down on every stop; polling stops once it reaches zero or
            // below.
            public int mForegroundActivityCount = 0;

            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                if (!isScheduling) {
                    isScheduling = true;
                    mTaskScheduler.postDelayed(() -> scheduleRefreshConnConfig(), 1000);
                }

                mForegroundActivityCount = mForegroundActivityCount + 1;
            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {
                mForegroundActivityCount = mForegroundActivityCount - 1;
                if (mForegroundActivityCount <= 0) {
                    // Removes every pending post on mTaskScheduler, including a delayed first pass
                    // or a retry. A request already in flight still completes, but its repost then
                    // finds isScheduling false.
                    mTaskScheduler.removeCallbacksAndMessages(null);
                    isScheduling = false;
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
    }

    /**
     * Runs a pass right away with the new data, replacing the pending one. While a request is in
     * flight, the next pass uses the new data. It does nothing while isScheduling is false.
     */
    public void setConnData(long apkSession, String refreshConfigUrl) {
        mRefreshConfigUrl = refreshConfigUrl;
        mApkSession = apkSession;
        if (!mRequestInFlight) {
            // Dropping pending posts before the immediate run keeps a single chain of passes.
            mTaskScheduler.removeCallbacksAndMessages(null);
            scheduleRefreshConnConfig();
        }
    }

    /**
     * Starts polling the same way as the first activity start but leaves the activity count alone;
     * the flag check keeps a second chain from being posted.
     */
    public void startRefreshConfig() {
        if (!isScheduling) {
            isScheduling = true;
            mTaskScheduler.postDelayed(() -> scheduleRefreshConnConfig(), 1000);
        }
    }
}
