package com.quavatro.inke.base.track;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The log tracker: logs are queued and handed to the uploader as one batch each flush interval.
 * A batch whose upload fails goes back to the front of the queue.
 */
public class Tracker {

    /**
     * Sends one batch; calls onSuccess or onError when the upload ends.
     */
    public interface Uploader {
        void upload(List<Object> logs, Runnable onSuccess, Runnable onError);
    }

    private static final List<Object> sPending = new ArrayList<>();
    private static Uploader sUploader;
    private static ScheduledExecutorService sScheduler;

    /**
     * Starts the periodic flush on scheduler, or on a thread of its own when it is null.
     */
    public static synchronized void init(Uploader uploader, ScheduledExecutorService scheduler, long flushMillis) {
        if (sScheduler != null) {
            sScheduler.shutdown();
        }
        sUploader = uploader;
        sScheduler = scheduler != null ? scheduler : Executors.newSingleThreadScheduledExecutor();
        sScheduler.scheduleWithFixedDelay(Tracker::flush, flushMillis, flushMillis, TimeUnit.MILLISECONDS);
    }

    public static void track(Object log) {
        synchronized (sPending) {
            sPending.add(log);
        }
    }

    static void flush() {
        List<Object> batch;
        synchronized (sPending) {
            if (sPending.isEmpty() || sUploader == null) {
                return;
            }
            batch = new ArrayList<>(sPending);
            sPending.clear();
        }
        sUploader.upload(batch, () -> { }, () -> {
            synchronized (sPending) {
                sPending.addAll(0, batch);
            }
        });
    }
}
