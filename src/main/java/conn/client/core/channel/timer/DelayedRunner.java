/*
 * Debounces a task on a given executor: each schedule call replaces any unfinished run, so the
 * delay restarts from the latest call.
 */
package conn.client.core.channel.timer;

import app.codec.util.AppUtils;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class DelayedRunner {
    public final ScheduledExecutorService executor;
    public final int delay;
    public final TimeUnit unit;
    public ScheduledFuture future;

    public DelayedRunner(ScheduledExecutorService executor, int delay, TimeUnit unit) {
        this.executor = executor;
        this.delay = delay;
        this.unit = unit;
    }

    public synchronized void cancel() {
        AppUtils.cancelFuture(future);
    }

    /**
     * 必定延迟执行；多次执行只执行一次
     */
    public synchronized void schedule(Runnable task) {
        if (future != null && !future.isDone()) {
            AppUtils.cancelFuture(future);
        }
        this.future = executor.schedule(task, delay, unit);
    }

    /**
     * Converts the delay with the stored unit; a delay of 2 in SECONDS gives 2000.
     */
    public long getDelayMillis() {
        return unit.toMillis(delay);
    }
}
