/*
 * Fetches a TimeConfig by HTTP GET from the base URL, with query parameters built from the atom
 * model, keeps the latest result in a cache, and can re-fetch it on a timer. refreshImmediately
 * issues a request on every call and reports the outcome to the caller's callback and then to the
 * registered auto-refresh callback. refreshOnceThriftily wraps it and answers from the cache, or
 * cancels, when the last request started under 5 seconds ago, the app is in background, or another
 * request is in flight. autoRefresh is re-posted on a background Handler after each attempt,
 * spaced by the server-supplied interval or a 2-minute default. startAutoRefresh and
 * stopAutoRefresh toggle the allowed flag under the instance lock.
 */
package com.quavatro.cyvozo.timeconfig.core.update;

import android.os.Handler;

import com.wellara.core.network.IKNetworkManager;
import com.wellara.core.network.api.NetworkCallbackV2;
import com.wellara.core.network.model.BaseRequest;
import com.quavatro.cyvozo.atom.AtomManager;
import com.quavatro.cyvozo.base.utils.concurrent.ThreadPools;
import com.quavatro.cyvozo.logger.IKLog;
import com.quavatro.cyvozo.timeconfig.core.model.TimeConfig;
import com.quavatro.cyvozo.timeconfig.core.utils.UrlUtils;

import okhttp3.Headers;

import app.lifecycle2.AppLifecycleTracker;
import lib.callback.fetch.util.dispatch.core.CallbackDispatcher;

/**
 * desc   : TimeConfig信息获取器
 */
public class AHTimeConfigFetcher {
    public static final String TAG = "AHTimeConfigFetcher";
    /**
     * 2 * 60 * 1000 = 120000 ms, used whenever no positive server interval has been set.
     */
    public static final long DEFAULT_AUTO_REFRESH_INTERVAL = 2 * 60 * 1000;
    public static final long REQUEST_INTERVAL_LIMIT = 5 * 1000;

    public final String mBaseUrl;
    /**
     * Scheduled autoRefresh runs are posted to this Handler, so removeCallbacksAndMessages(null)
     * on it drops every pending run.
     */
    public final Handler mSubThreadScheduler;
    /**
     * Marks a request started by refreshOnceThriftily as in flight; it is cleared in both the
     * success and failure paths.
     */
    public volatile boolean isAutoRequesting = false;
    public FetchCallback mAutoRefreshCallback;
    /**
     * Milliseconds; -1 or any non-positive value falls back to the default.
     */
    public long mRemoteAutoRefreshInterval = -1;
    /**
     * Start time of the last network request made by refreshOnceThriftily; 0 lets the first call
     * pass the rate check.
     */
    public long mLastRequestTimestamp = 0;
    public TimeConfig mTimeConfigCache;
    public boolean allowAutoRefresh = false;

    public AHTimeConfigFetcher(String baseUrl) {
        this.mBaseUrl = baseUrl;
        mSubThreadScheduler = new Handler(ThreadPools.LIGHT_WORK_BG_THREAD.get().getLooper());
    }

    /**
     * Example: a server timeout of 30 s was stored as 30000, so 30000 is returned; with -1 the
     * result is 120000.
     */
    private long getAutoRefreshInterval() {
        return mRemoteAutoRefreshInterval <= 0 ? DEFAULT_AUTO_REFRESH_INTERVAL : mRemoteAutoRefreshInterval;
    }

    /**
     * 周期性自动刷新
     */
    public void autoRefresh() {
        // Pending runs are cleared first so repeated calls do not stack several timers.
        mSubThreadScheduler.removeCallbacksAndMessages(null);
        boolean allowed;
        synchronized (this) {
            allowed = allowAutoRefresh;
        }
        // When not allowed, no request is made, but the check is re-posted after one interval.
        if (!allowed) {
            mSubThreadScheduler.postDelayed(this::autoRefresh, getAutoRefreshInterval());
            return;
        }
        // Success and failure both reschedule, so the cycle continues after errors and after
        // cache-only answers.
        refreshOnceThriftily(new FetchCallback() {
            @Override
            public void onSuccess(TimeConfig timeConfig) {
                mSubThreadScheduler.removeCallbacksAndMessages(null);
                mSubThreadScheduler.postDelayed(() -> autoRefresh(), getAutoRefreshInterval());
            }

            @Override
            public void onFailed(int code, String msg, Throwable e) {
                mSubThreadScheduler.removeCallbacksAndMessages(null);
                mSubThreadScheduler.postDelayed(() -> autoRefresh(), getAutoRefreshInterval());
            }
        });
    }

    public synchronized boolean isAllowAutoRefresh() {
        return allowAutoRefresh;
    }

    public void refreshImmediately(FetchCallback callback) {
        BaseRequest request = new BaseRequest();
        request.reqUrl = UrlUtils.getUrl(mBaseUrl, AtomManager.getInstance().getAtomModel().toNewMap());
        request.reqType = IKNetworkManager.REQ_TYPE.GET;
        IKNetworkManager.getInstance().getAsyncHttp(request, new NetworkCallbackV2<TimeConfig>() {
            @Override
            public void onFailure(int code, String msg, Throwable e) {
                IKLog.i(TAG, String.format("TimeConfig更新失败, code = %s, msg = %s, e = %s", code, msg, e), new Object[0]);
                callback.onFailed(code, msg, e);
                // The auto-refresh listener also receives results of requests made by other
                // callers, after the caller's own callback.
                CallbackDispatcher.dispatchFailed(mAutoRefreshCallback, code, msg, e);
            }

            @Override
            public void onSuccess(String url, Headers res, TimeConfig timeConfig) {
                // The cache is set before any callback runs, so they and later thriftly calls see
                // the new value.
                mTimeConfigCache = timeConfig;
                int new_refresh_timeout = timeConfig.httpdns_refresh_timeout;
                // Only a positive timeout from a response with dm_error 0 changes the interval. It
                // is in seconds: 300 becomes 300000 ms, which the autoRefresh callback reads right
                // after.
                if (new_refresh_timeout > 0 && timeConfig.dm_error == 0) {
                    setAutoRefreshInterval(new_refresh_timeout * 1000L);
                }
                callback.onSuccess(timeConfig);
                CallbackDispatcher.dispatchSuccess(mAutoRefreshCallback, timeConfig);
            }
        });

    }

    /**
     * Checks run in order: rate limit, background, in-flight request. Each check answers with the
     * cache if there is one; the last two fail with CANCEL_CODE when there is none.
     */
    public void refreshOnceThriftily(FetchCallback callback) {
        // 控制刷新频率
        long curTimeStamp = System.currentTimeMillis();
        TimeConfig cache = mTimeConfigCache;
        // Example: the last request started at 10000 and it is now 13000, so 3000 < 5000 and the
        // cache is returned; with no cache, the call falls through to the next checks.
        if (curTimeStamp - mLastRequestTimestamp < REQUEST_INTERVAL_LIMIT && cache != null) {
            callback.onSuccess(cache);
            return;
        }

        // 后台禁止请求
        boolean background = AppLifecycleTracker.getInstance().isInBackground();
        if (background) {
            if (cache != null) {
                callback.onSuccess(cache);
            } else {
                callback.onFailed(FetchCallback.CANCEL_CODE, "background request is limited, so cancel this request", null);
            }
            return;
        }


        // 禁止同时存在的多请求
        if (isAutoRequesting) {
            if (cache != null) {
                callback.onSuccess(cache);
            } else {
                callback.onFailed(FetchCallback.CANCEL_CODE, "other request calling, so cancel this request", null);
            }
            return;
        }
        // The timestamp is stored only when a request actually starts, so cancelled calls do not
        // move the rate window.
        isAutoRequesting = true;
        mLastRequestTimestamp = curTimeStamp;
        refreshImmediately(new FetchCallback() {
            @Override
            public void onSuccess(TimeConfig timeConfig) {
                // The flag is cleared before forwarding, so the caller's callback can start
                // another request.
                isAutoRequesting = false;
                callback.onSuccess(timeConfig);
            }

            @Override
            public void onFailed(int code, String msg, Throwable e) {
                isAutoRequesting = false;
                callback.onFailed(code, msg, e);
            }
        });
    }

    public void setAutoRefreshCallback(FetchCallback callback) {
        mAutoRefreshCallback = callback;
    }

    public void setAutoRefreshInterval(long interval) {
        mRemoteAutoRefreshInterval = interval;
    }


    /***********************************************************************************************************************
     * 刷新控制
     ***********************************************************************************************************************/

    public synchronized void startAutoRefresh() {
        allowAutoRefresh = true;
        // Runs the first refresh at once on the calling thread while holding the lock.
        autoRefresh();
    }

    public synchronized void stopAutoRefresh() {
        allowAutoRefresh = false;
        // A request already in flight is not cancelled by this.
        mSubThreadScheduler.removeCallbacksAndMessages(null);
    }


}
