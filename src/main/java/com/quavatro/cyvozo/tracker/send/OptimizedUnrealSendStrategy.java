/*
 * Extends the periodic non-realtime sender with two extra flushes, one when the app goes to the
 * background and one when sending is switched on. Each flush submits a pass over every priority to
 * the shared executor. The background flush is throttled by a timestamp kept on this instance.
 */
package com.quavatro.cyvozo.tracker.send;

import com.quavatro.cyvozo.tracker.model.TrackerPriority;

import app.lifecycle2.AppLifecycleTracker;
import app.lifecycle2.LifecycleListener;

import java.util.concurrent.ScheduledExecutorService;

/**
 * 非实时埋点的发送策略（优化版）
 */
public class OptimizedUnrealSendStrategy extends UnrealTimeSendStrategy {

    public static final long MIN_BACKGROUND_SEND_INTERVAL = 3000L; // ms
    public long lastBackgroundSendTime = 0L;

    public OptimizedUnrealSendStrategy(ScheduledExecutorService scheduledExecutorService) {
        super(scheduledExecutorService);
    }

    @Override
    public void doInit() {
        super.doInit();

        // This registration runs inside doInit, so when doInit is reached through the base class's
        // compare-and-set guard the listener is added only once.
        AppLifecycleTracker tracker = AppLifecycleTracker.getInstance();
        tracker.addListener(new LifecycleListener() {
            @Override
            public void onBackground() {
                long now = System.currentTimeMillis();
                // The check is strictly greater than 3000 ms, so an event 2000 ms after the last
                // flush is skipped; since the timestamp starts at 0, the first event always
                // flushes.
                if (now - lastBackgroundSendTime > MIN_BACKGROUND_SEND_INTERVAL) {
                    lastBackgroundSendTime = now;
                    mScheduledExecutorService.submit(() -> {
                        sendUnrealTrackData();
                    });
                }
            }

            @Override
            public void onForeground() {
            }
        });
    }

    @Override
    public void setEnable(boolean enable) {
        super.setEnable(enable);
        if (enable) {
            // Enabling starts an immediate flush of stored data rather than waiting for the next
            // scheduled tick.
            mScheduledExecutorService.submit(() -> {
                sendUnrealTrackData();
            });
        }
    }

    private void sendUnrealTrackData() {
        for (TrackerPriority priority : TrackerPriority.values()) {
            if (priority != null) {
                sendUnrealTrackData(priority);
            }
        }
    }
}
