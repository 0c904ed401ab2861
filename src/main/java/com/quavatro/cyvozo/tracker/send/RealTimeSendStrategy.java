/*
 * Sends tracking events immediately, falling back to the non-realtime strategy whenever sending is
 * off or a send fails. Each batch is handled on the shared executor: a copy is first written into
 * an empty sub-chunk of the priority's storage zone, then the base-class send runs. On success the
 * copy is cleared; on failure it is handed to the non-realtime strategy so its schedule sends it
 * later. Only the TrackerData[] overload works here; the other two throw.
 */
package com.quavatro.cyvozo.tracker.send;

import com.quavatro.cyvozo.tracker.Trackers;
import com.quavatro.cyvozo.tracker.model.TrackerData;
import com.quavatro.cyvozo.tracker.model.TrackerPriority;
import com.quavatro.cyvozo.tracker.send.base.SendCallback;
import com.quavatro.cyvozo.tracker.send.base.SendStrategy;
import com.quavatro.cyvozo.tracker.storage.TrackerDataPersistenceStrategy;
import com.quavatro.cyvozo.tracker.storage.base.KVChunk;
import com.quavatro.cyvozo.tracker.utils.TrackerLogger;

import java.util.List;
import java.util.concurrent.ScheduledExecutorService;

/**
 * 实时埋点发送策略
 */
public class RealTimeSendStrategy extends SendStrategy {

    /**
     * This is the fallback target both when sending is disabled and after a failed send, and its
     * own schedule picks up whatever is stored there.
     */
    public final UnrealTimeSendStrategy mUnrealTimeSendStrategy;
    public final ScheduledExecutorService mScheduledExecutorService;

    public RealTimeSendStrategy(UnrealTimeSendStrategy unrealTimeSendStrategy,
                                ScheduledExecutorService scheduledExecutorService) {
        this.mUnrealTimeSendStrategy = unrealTimeSendStrategy;
        this.mScheduledExecutorService = scheduledExecutorService;
    }

    @Override
    public void send(KVChunk chunk, TrackerPriority priority, SendCallback callback) {
        throw new UnsupportedOperationException("暂不支持该方法");
    }

    @Override
    public void send(TrackerData[] trackerData, TrackerPriority priority, SendCallback callback) {

        // When disabled, the events are not dropped: they go to the non-realtime store and are
        // sent by a scheduled pass once sending is enabled.
        if (!isEnable()) {
            TrackerLogger.v("RealTimeSendStrategy: 埋点开关未打开, 实时埋点转非实时埋点");
            mUnrealTimeSendStrategy.send(trackerData, priority, callback);
            return;
        }

        mScheduledExecutorService.submit(() -> {

            // A local copy is written before sending so the batch is kept if the send fails; null
            // means no persistence strategy is set, and the batch is sent without a copy.
            KVChunk chunk = newRunTimeIsolateStorageChunk(priority);
            if (chunk != null) {
                chunk.add(trackerData);
            }

            // Inside the lambda, super.send calls the base-class implementation directly rather
            // than this override, so it does not recurse.
            super.send(trackerData, priority, new SendCallback() {
                @Override
                public void onSuccess() {
                    if (chunk != null) {
                        // The local backup is dropped only after the base send reports success.
                        chunk.clearAll();
                    }

                    if (callback != null) {
                        callback.onSuccess();
                    }

                    TrackerLogger.v(String.format("RealTimeSendStrategy:  实时埋点发送成功, priority=%s, count=%s",
                            priority.name(), trackerData.length));
                }

                @Override
                public void onFailure(String errorMsg) {
                    if (callback != null) {
                        callback.onFailure(String.format("实时埋点发送失败: msg=%s", errorMsg));
                    }

                    String newMsg = String.format("实时埋点发送失败, 将转为非实时埋点, priority=%s, count=%s",
                            priority.name(), trackerData.length);
                    // Failure is routed through this callback's own onRetry, so the caller first
                    // gets onFailure with the wrapped message and then the retry event.
                    onRetry(newMsg);
                    TrackerLogger.v(String.format("RealTimeSendStrategy:  %s", newMsg));
                }

                @Override
                public void onRetry(String reason) {
                    // 上报正在重试
                    dispatchRetryEvent(reason, callback);

                    // 切换到非实时埋点继续发送
                    if (chunk != null) {
                        // With a copy, the whole sub-chunk is merged synchronously into the
                        // priority's zone; without one, the raw array is stored asynchronously by
                        // the non-realtime send. Passing null means the caller gets no further
                        // callback.
                        mUnrealTimeSendStrategy.send(chunk, priority, null);
                    } else {
                        mUnrealTimeSendStrategy.send(trackerData, priority, null);
                    }
                }
            });
        });
    }

    @Override
    public void send(List<String> lines, TrackerPriority priority, SendCallback callback) {
        throw new UnsupportedOperationException("暂不支持该方法");
    }

    /**
     * Returns an empty sub-chunk of the zone chosen for the priority, or null when Trackers has no
     * persistence strategy.
     */
    private KVChunk newRunTimeIsolateStorageChunk(TrackerPriority priority) {
        TrackerDataPersistenceStrategy trackerDataPersistenceStrategy = Trackers.getInstance()
                .getTrackerDataPersistenceStrategy();
        return trackerDataPersistenceStrategy != null
                ? trackerDataPersistenceStrategy.decideStorageZone(priority).subEmptyChunk()
                : null;
    }
}
