/*
 * Throttles a task so successive runs are spaced by a delay that grows by multiplier up to
 * maxDelay. runThrottled runs the task on the caller's thread when enough time has passed since
 * the last run; otherwise it schedules one retry for the remaining time. reset restores the
 * initial delay.
 */
package conn.client.core.channel.timer;

import app.codec.util.AppUtils;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * 线程安全重试定时器
 */
public class BackoffTimer {
    public ScheduledFuture pendingTask;
    public volatile long lastRunTime;

    public final int initialDelay;
    public final float multiplier;
    public final int maxDelay;
    public int currentDelay = -1;

    public BackoffTimer(int initialDelay,
                        float multiplier,
                        int maxDelay) {
        this.initialDelay = initialDelay;
        this.multiplier = multiplier;
        this.maxDelay = maxDelay;
    }

    public void runThrottled(ScheduledExecutorService executor,
                             Runnable task
    ) {
        long now = AppUtils.elapsedMillis();

        long elapsed;
        boolean due;
        synchronized (this) {
            elapsed = now - lastRunTime;
            // Example with initialDelay 1000, multiplier 2 and maxDelay 8000: a call 300 ms after
            // the last run is not due, so a retry is scheduled 700 ms later; if a retry is still
            // pending, the call is dropped.
            due = elapsed >= getCurrentDelay();
            if (due) {
                lastRunTime = AppUtils.elapsedMillis();
            }
        }

        if (due) {
            task.run();
            increaseDelay();
        } else {
            long delay = (getCurrentDelay() - elapsed);

            synchronized (this) {
                if (pendingTask != null && !pendingTask.isDone()) {
                    return;
                }

                pendingTask = executor.schedule(() -> runThrottled(executor, task), delay, TimeUnit.MILLISECONDS);
            }
        }
    }

    public synchronized void cancelPending() {
        AppUtils.cancelFuture(pendingTask);
    }

    public synchronized int getCurrentDelay() {
        if (currentDelay <= 0) {
            currentDelay = initialDelay;
        }
        return currentDelay;
    }

    public synchronized void increaseDelay() {
        if (currentDelay <= 0) {
            currentDelay = initialDelay;
        } else {
            // Starting from 1000, each due run raises the delay to 2000, 4000 and 8000, after
            // which it stays at 8000; the int cast truncates fractional products.
            currentDelay = Math.min((int) (currentDelay * multiplier), maxDelay);
        }
    }

    /**
     * lastRunTime is kept, so the first call after reset still waits initialDelay from the last
     * run.
     */
    synchronized public void reset() {
        currentDelay = -1;
        cancelPending();
    }

}
