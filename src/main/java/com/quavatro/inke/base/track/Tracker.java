package com.quavatro.inke.base.track;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The log tracker: logs are queued (as the factory's TrackData when a factory is given) and
 * handed to the uploader as one batch each flush interval. A batch whose upload fails goes back
 * to the front of the queue; a sent one goes back to the factory.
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
    private static TrackDataFactory sFactory;
    private static ScheduledExecutorService sScheduler;

    /**
     * Starts the periodic flush; factory may be null (the logs are queued as given).
     */
    public static synchronized void init(Uploader uploader, TrackDataFactory factory, long flushMillis) {
        if (sScheduler != null) {
            sScheduler.shutdown();
        }
        sUploader = uploader;
        sFactory = factory;
        sScheduler = Executors.newSingleThreadScheduledExecutor();
        sScheduler.scheduleWithFixedDelay(Tracker::flush, flushMillis, flushMillis, TimeUnit.MILLISECONDS);
    }

    public static void track(Object log) {
        TrackDataFactory factory = sFactory;
        Object item = factory != null ? factory.createTrackData(log) : log;
        synchronized (sPending) {
            sPending.add(item);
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
        TrackDataFactory factory = sFactory;
        sUploader.upload(batch, () -> {
            for (Object item : batch) {
                if (factory != null && item instanceof TrackData) {
                    factory.recycleTrackData((TrackData) item);
                }
            }
        }, () -> {
            synchronized (sPending) {
                sPending.addAll(0, batch);
            }
        });
    }
}
