/*
 * Sends a delayed timeout notice to a callback using one shared scheduler. After the delay, it
 * reports code 1023 and passes the request details through. The scheduler is rebuilt on demand
 * after a shutdown, and both methods lock on the class.
 */
package app.net.util;

import app.net.callback.ResultCallback;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TimeoutScheduler {

    /**
     * A single worker thread runs due timeout callbacks one at a time.
     */
    public static ScheduledExecutorService executor = new ScheduledThreadPoolExecutor(1);

    /**
     * 关闭定时器
     */
    public static synchronized void shutdownExecutor() {
        if (executor != null) {
            // Pending timeouts are discarded, so their callbacks never fire.
            executor.shutdownNow();
        }
    }

    /**
     * 设定超时时间
     * @param url          url
     * @param millis       请求超时的时间
     * @param callback     回调接口
     * @param requestStart 请求开始的时间
     * @param requestEnd   请求结束的时间
     * @param cacheMaxTime 本地存储的缓存时长
     */
    public static synchronized void scheduleTimeout(final String url, final long millis, final ResultCallback callback, final long requestStart, final long requestEnd, final long cacheMaxTime) {
        if (executor == null || executor.isShutdown()) {
            // Rebuilding the scheduler lets scheduling work again after a shutdown.
            executor = new ScheduledThreadPoolExecutor(1);
        }
        executor.schedule(new Runnable() {
            @Override
            public void run() {
                // Integer division truncates the seconds, so 2500 ms reads as 2.
                callback.onResult(1023, 1023, "请求超过" + millis / 1000 + "秒", "超时", url, requestStart, requestEnd, cacheMaxTime);
            }
        }, millis, TimeUnit.MILLISECONDS);
    }

}
