/*
 * Stores tracking events per priority and sends them later on a fixed-rate schedule. The first
 * send call starts three repeating tasks, one per priority, staggered so they do not start
 * together. Each task takes the newest stored chunks for its priority and sends their values in
 * one batch. On success it clears those chunks; on failure it merges them into the accumulation
 * zone so a later tick tries again. Both storing and sending depend on the persistence strategy
 * held by Trackers.
 */
package com.quavatro.cyvozo.tracker.send;

import com.quavatro.cyvozo.tracker.TrackerConfig;
import com.quavatro.cyvozo.tracker.Trackers;
import com.quavatro.cyvozo.tracker.model.TrackerData;
import com.quavatro.cyvozo.tracker.model.TrackerPriority;
import com.quavatro.cyvozo.tracker.send.base.SendCallback;
import com.quavatro.cyvozo.tracker.send.base.SendStrategy;
import com.quavatro.cyvozo.tracker.storage.TrackerDataPersistenceStrategy;
import com.quavatro.cyvozo.tracker.storage.base.KVChunk;
import com.quavatro.cyvozo.tracker.storage.base.StorageChunk;
import com.quavatro.cyvozo.tracker.utils.TrackerLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 非实时埋点的发送策略.
 *
 * <P> 这种方式是延迟周期性发送策略, 定时发送. </P>
 */
public class UnrealTimeSendStrategy extends SendStrategy {

    public static final int DEFAULT_SEND_INTERVAL = 20; // second
    public static final int DEFAULT_THRESHOLD_CUMULATED_PARTITION = 200;
    public static final int DEFAULT_MAX_SEND_NUMBER_OF_CUMULATED_PARTITION = 200;

    // 第一次延迟发送中,不同优先级间的间隔
    public static final int FIRST_DELAY_DIFF_STEP = 5; //second

    public final ScheduledExecutorService mScheduledExecutorService;
    /**
     * This flag guards doInit so the schedule is created once, even when several threads call send
     * at the same time.
     */
    public final AtomicBoolean initialized = new AtomicBoolean(false);

    public UnrealTimeSendStrategy(ScheduledExecutorService scheduledExecutorService) {
        this.mScheduledExecutorService = scheduledExecutorService;
    }

    public void doInit() {
        delayThenScheduleSend();
    }

    // 延迟一个周期调度执行发送不同优先级的异步任务, 不同优先级错开
    private void delayThenScheduleSend() {
        long sendInterval = getScheduleInterval();
        // With an interval of 20 s, Core first runs at 20 s, Important at 25 s and Normal at 30 s,
        // and each then repeats every 20 s.
        delayThenScheduleSend(sendInterval, sendInterval, TrackerPriority.Core);
        delayThenScheduleSend(sendInterval + FIRST_DELAY_DIFF_STEP, sendInterval, TrackerPriority.Important);
        delayThenScheduleSend(sendInterval + FIRST_DELAY_DIFF_STEP + FIRST_DELAY_DIFF_STEP, sendInterval, TrackerPriority.Normal);
        TrackerLogger.i("UnrealTimeSendStrategy: unreal time send schedule started.");
    }

    private void delayThenScheduleSend(long delay, long interval, TrackerPriority priority) {
        mScheduledExecutorService.scheduleAtFixedRate(() -> {
            sendUnrealTrackData(priority);
        }, delay, interval, TimeUnit.SECONDS);
    }

    private long getScheduleInterval() {
        TrackerConfig trackerConfig = Trackers.getInstance().getTrackerConfig();
        // The configured retry interval is used in seconds; a missing config or a value of zero or
        // less falls back to 20.
        long interval = trackerConfig != null ? trackerConfig.getRetryInterval() : DEFAULT_SEND_INTERVAL;
        return interval > 0 ? interval : DEFAULT_SEND_INTERVAL;
    }

    @Override
    public void send(TrackerData[] data, TrackerPriority priority, SendCallback callback) {
        // The first store of any data starts the periodic schedule.
        lazyInitIfNeed();

        // check precondition
        TrackerDataPersistenceStrategy trackerDataPersistenceStrategy = Trackers.getInstance()
                .getTrackerDataPersistenceStrategy();
        // Without a persistence strategy, the events are only logged and not stored.
        if (trackerDataPersistenceStrategy == null) {
            TrackerLogger.e("UnrealTimeSendStrategy: iktracker未初始化, 无法发送非实时埋点");
            return;
        }

        // save tracker directly async, simple but there still is a tiny risk that data could discard when app crash
        KVChunk chunk = trackerDataPersistenceStrategy.decideStorageZone(priority);
        mScheduledExecutorService.submit(() -> {
            chunk.add(data);
            TrackerLogger.v("UnrealTimeSendStrategy: 新增非实时埋点, count=" + data.length);
        });
    }

    @Override
    public void send(KVChunk chunk, TrackerPriority priority, SendCallback callback) {
        lazyInitIfNeed();
        TrackerDataPersistenceStrategy trackerDataPersistenceStrategy = Trackers.getInstance()
                .getTrackerDataPersistenceStrategy();
        if (trackerDataPersistenceStrategy == null) {
            TrackerLogger.e("UnrealTimeSendStrategy: iktracker未初始化, 无法发送非实时埋点");
            return;
        }

        // Unlike the array overload, this merges synchronously on the calling thread, which lets
        // the realtime fallback move its isolated copy straight into the priority's zone.
        trackerDataPersistenceStrategy.decideStorageZone(priority).mergeChuck(chunk);
        TrackerLogger.v("UnrealTimeSendStrategy: 新增非实时埋点, count=" + chunk.count());
    }

    @Override
    public void send(List<String> lines, TrackerPriority priority, SendCallback callback) {
        throw new UnsupportedOperationException("暂不支持该方法");
    }

    @SuppressWarnings("unchecked")
    public void sendUnrealTrackData(TrackerPriority priority) {
        TrackerDataPersistenceStrategy persistenceStrategy = Trackers.getInstance().getTrackerDataPersistenceStrategy();
        if (persistenceStrategy == null) {
            TrackerLogger.w("UnrealTimeSendStrategy: 埋点库未初始化，无法发送非实时埋点 priority=" + priority);
            return;
        }

        // While sending is disabled, stored data stays in place for a later tick after enabling.
        if (!isEnable()) {
            TrackerLogger.d("UnrealTimeSendStrategy: 埋点开关未打开, 暂不发送非实时埋点 priority=" + priority);
            return;
        }

        // fetch newest
        KVChunk[] chunks = persistenceStrategy.isolateNewestTrackerData(priority);
        // A raw list collects getAllValues from every chunk into one batch; being raw, it binds to
        // the List<String> overload of reallySend.
        List data = new ArrayList<>();
        for (KVChunk chunk : chunks) {
            if (chunk != null) {
                data.addAll(chunk.getAllValues());
            }
        }

        // An empty batch skips the request and leaves the isolated chunks as they are.
        if (data.size() <= 0) {
            // no data, no action
            TrackerLogger.v(String.format("UnrealTimeSendStrategy: 暂无待发送的priority=%s的非实时埋点，本次不发送",
                    priority.name()));
            return;
        }

        // reallySend
        TrackerLogger.v(String.format("UnrealTimeSendStrategy: 正在发送非实时埋点: priority=%s", priority.name()));
        // The callback closes over the same chunks array, so success clears exactly what was sent
        // and failure restores exactly that set.
        reallySend(data, priority, new SendCallback() {
            @Override
            public void onSuccess() {
                // clear sent chunks
                for (KVChunk chunk : chunks) {
                    if (chunk != null) {
                        chunk.clearAll();
                    }
                }
                TrackerLogger.v(String.format("UnrealTimeSendStrategy: 非实时埋点发送成功, priority=%s, count=%s",
                        priority, data.size()));
            }

            @Override
            public void onFailure(String errorMsg) {
                for (KVChunk chunk : chunks) {
                    if (chunk != null) {
                        // Each failed chunk is merged back into the accumulation zone of the
                        // priority's storage so a later scheduled tick can send it again.
                        persistenceStrategy.decideStorage(priority).getAccumulationZone().mergeChuck(chunk);
                    }
                }
                String newMsg = String.format("非实时埋点发送失败, errorMsg=%s，稍后即将重试", errorMsg);
                // Failure goes through onRetry, which only reports the retry event; the resend is
                // left to the schedule.
                onRetry(newMsg);
                TrackerLogger.d(String.format("UnrealTimeSendStrategy: %s, priority=%s, count=%s",
                        newMsg, priority.name(), data.size()));
            }

            @Override
            public void onRetry(String reason) {
                // 上报正在重试
                dispatchRetryEvent(reason);
            }
        });
    }

    private void reallySend(TrackerData[] data, TrackerPriority priority, SendCallback callback) {
        super.send(data, priority, callback);
    }

    private void reallySend(StorageChunk chunk, TrackerPriority priority, SendCallback callback) {
        super.send(chunk, priority, callback);
    }

    private void reallySend(List<String> lines, TrackerPriority priority, SendCallback callback) {
        // super.send reaches the base class's list send, not this class's override, which throws.
        super.send(lines, priority, callback);
    }

    private void lazyInitIfNeed() {
        // compareAndSet lets exactly one caller run doInit; later or concurrent callers skip it.
        if (initialized.compareAndSet(false, true)) {
            doInit();
        }
    }

}
