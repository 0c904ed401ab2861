/*
 * Holds one shared time-config cache and the fetcher that refreshes it from a base URL. init must
 * run once with a URL whose host parses. It creates both, routes auto-refresh results through a
 * callback that updates the cache and reports success or failure to every registered
 * UpdateObserver, and then starts auto refresh. While nothing is cached, failures trigger
 * immediate re-fetches from a limited budget. setRefreshEnable keeps per-identity on/off switches
 * and starts or stops auto refresh as they change.
 */
package com.quavatro.cyvozo.timeconfig;

import android.content.Context;
import android.text.TextUtils;

import com.quavatro.cyvozo.logger.IKLog;
import com.quavatro.cyvozo.timeconfig.core.content.AHTimeConfigContent;
import com.quavatro.cyvozo.timeconfig.core.model.TimeConfig;
import com.quavatro.cyvozo.timeconfig.core.update.AHTimeConfigFetcher;
import com.quavatro.cyvozo.timeconfig.core.update.AHTimeConfigFetcherEnhance;
import com.quavatro.cyvozo.timeconfig.core.update.FetchCallback;
import com.quavatro.cyvozo.timeconfig.core.update.UpdateObserver;
import com.quavatro.cyvozo.timeconfig.core.utils.UrlUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicInteger;

public class AHTimeConfigManager {
    public static final String TAG = "AHTimeConfigManager";
    /**
     * A non-empty value marks a successful init; init and isInitialized both read it under the
     * instance lock.
     */
    public String mBaseUrl;
    public AHTimeConfigContent mTimeConfigContent;
    public AHTimeConfigFetcher mTimeConfigFetcher;
    public static final AHTimeConfigManager sInstance = new AHTimeConfigManager();
    public final CopyOnWriteArraySet<UpdateObserver> mTimeConfigUpdateObservers = new CopyOnWriteArraySet<>();
    /**
     * Budget of immediate retries, used only while no config is cached and zeroed by the first
     * success whose dm_error is 0.
     */
    public final AtomicInteger mRefreshImmediateRetryTimes = new AtomicInteger(30);
    public final Map<String, Boolean> mEnable = new HashMap<>();

    public static AHTimeConfigManager getInstance() {
        return sInstance;
    }

    private void notifyRefreshFailed(int code, String message, Throwable e) {
        // CopyOnWriteArraySet iterates over a snapshot, so observers may register or unregister
        // during a notification without breaking the loop.
        Iterator<UpdateObserver> it = this.mTimeConfigUpdateObservers.iterator();
        while (it.hasNext()) {
            UpdateObserver observer = it.next();
            if (observer != null) {
                observer.onTimeConfigUpdatedFailed(code, message, e);
            }
        }
    }

    private void notifyRefreshSuccess(TimeConfig timeConfig) {
        Iterator<UpdateObserver> it = this.mTimeConfigUpdateObservers.iterator();
        while (it.hasNext()) {
            UpdateObserver observer = it.next();
            if (observer != null) {
                observer.onTimeConfigUpdatedSuccess(timeConfig);
            }
        }
    }

    private void startAutoRefresh() {
        if (this.mTimeConfigFetcher != null) {
            this.mTimeConfigFetcher.startAutoRefresh();
            IKLog.i(TAG, "startAutoRefresh", new Object[0]);
        }
    }

    private void stopAutoRefresh() {
        if (this.mTimeConfigFetcher != null) {
            this.mTimeConfigFetcher.stopAutoRefresh();
            IKLog.i(TAG, "stopAutoRefresh", new Object[0]);
        }
    }

    public TimeConfig getTimeConfig() {
        return this.mTimeConfigContent == null ? null : this.mTimeConfigContent.get();
    }

    public synchronized void init(Context context, String baseUrl) {
        // Repeat calls after a successful init are ignored, while a failed init leaves mBaseUrl
        // empty so init can be tried again.
        if (!TextUtils.isEmpty(this.mBaseUrl)) {
            return;
        }
        String urlHost = UrlUtils.getHost(baseUrl);
        if (TextUtils.isEmpty(urlHost)) {
            IKLog.i(TAG, "初始化失败, 请设置正确的baseUrl !!", new Object[0]);
        } else {
            this.mBaseUrl = baseUrl;
            this.mTimeConfigContent = new AHTimeConfigContent();
            this.mTimeConfigFetcher = new AHTimeConfigFetcherEnhance(context, baseUrl);
            this.mTimeConfigFetcher.setAutoRefreshCallback(new FetchCallback() {

                @Override
                public void onSuccess(TimeConfig timeConfig) {
                    if (timeConfig.dm_error == 0) {
                        AHTimeConfigManager.this.mRefreshImmediateRetryTimes.set(0);
                    }
                    // The cache is updated before observers run; a success with a non-zero
                    // dm_error still updates the cache and notifies, but leaves the retry budget
                    // as it is.
                    if (AHTimeConfigManager.this.mTimeConfigContent != null) {
                        AHTimeConfigManager.this.mTimeConfigContent.update(timeConfig);
                    }
                    AHTimeConfigManager.this.notifyRefreshSuccess(timeConfig);
                }

                @Override
                public void onFailed(int code, String message, Throwable e) {
                    // Failures with code -9001 stop here, with no retry and no observer told.
                    if (code == -9001) {
                        return;
                    }
                    // Retries at once only when the cache is still empty and the fetcher allows
                    // auto refresh; getAndDecrement lets the starting 30 allow 30 retries (values
                    // 30 down to 1), after which the counter goes negative and retries stop.
                    if (AHTimeConfigManager.this.mTimeConfigContent != null && AHTimeConfigManager.this.mTimeConfigContent.get() == null && AHTimeConfigManager.this.mTimeConfigFetcher != null && AHTimeConfigManager.this.mTimeConfigFetcher.isAllowAutoRefresh() && AHTimeConfigManager.this.mRefreshImmediateRetryTimes.getAndDecrement() > 0) {
                        // Logs the count after the decrement, so the first retry reports 29.
                        IKLog.i(AHTimeConfigManager.TAG, "立即重试, 快速重试剩余次数 = " + AHTimeConfigManager.this.mRefreshImmediateRetryTimes.get(), new Object[0]);
                        AHTimeConfigManager.this.mTimeConfigFetcher.autoRefresh();
                    }
                    AHTimeConfigManager.this.notifyRefreshFailed(code, message, e);
                }
            });
            startAutoRefresh();
        }
    }

    public synchronized boolean isInitialized() {
        return !TextUtils.isEmpty(this.mBaseUrl);
    }

    public void observeTimeConfigUpdated(UpdateObserver updateObserver) {
        this.mTimeConfigUpdateObservers.add(updateObserver);
    }

    /**
     * Before a successful init there is no fetcher, so the callback is never invoked.
     */
    public void refreshImmediately(FetchCallback callback) {
        if (this.mTimeConfigFetcher != null) {
            this.mTimeConfigFetcher.refreshImmediately(callback);
        }
    }

    public void removeTimeConfigUpdatedObserver(UpdateObserver updateObserver) {
        this.mTimeConfigUpdateObservers.remove(updateObserver);
    }

    public void setRefreshEnable(String identity, boolean enable) {
        Map<String, Boolean> copy;
        // Only a changed switch goes further; the map is copied inside the lock so starting or
        // stopping the fetcher happens outside it.
        synchronized (this.mEnable) {
            Boolean isEnable = this.mEnable.get(identity);
            if (isEnable == null || isEnable.booleanValue() != enable) {
                IKLog.i(TAG, String.format("setRefreshEnable: identity=%s, enable=%s", identity, Boolean.valueOf(enable)), new Object[0]);
                this.mEnable.put(identity, Boolean.valueOf(enable));
                copy = new HashMap<>(this.mEnable);
            } else {
                return;
            }
        }
        // Auto refresh runs while any identity is enabled: A=true with B=false starts it, and then
        // setting A=false stops it.
        boolean anyEnable = copy.containsValue(true);
        if (anyEnable) {
            startAutoRefresh();
        } else {
            stopAutoRefresh();
        }
    }
}
