/*
 * Periodically logs the size and counts of every tracker data storage and asks the configured trim
 * strategy to shrink each one. startMonitor schedules one fixed-rate task that runs first after 2
 * minutes and then every 30. Each run looks up the persistence strategy and the trim strategy
 * through Trackers, so changes to either take effect on the next run. After a successful trim, the
 * storage state is logged again to show the result. Once started, the monitor cannot be stopped
 * through stopMonitor.
 */
package com.quavatro.cyvozo.tracker.monitor;

import com.quavatro.cyvozo.tracker.Trackers;
import com.quavatro.cyvozo.tracker.model.TrackerPriority;
import com.quavatro.cyvozo.tracker.monitor.base.Monitor;
import com.quavatro.cyvozo.tracker.storage.TrackerDataPersistenceStrategy;
import com.quavatro.cyvozo.tracker.storage.TrackerDataStorageTrimStrategy;
import com.quavatro.cyvozo.tracker.storage.base.TrackerDataStorage;
import com.quavatro.cyvozo.tracker.utils.TrackerLogger;

import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 日志存储状态监听器, 监视着日志存储的情况，并关注文件大小的变化以及执行日志存储文件的裁剪
 */
public class StorageMonitor implements Monitor {

    /**
     * 默认状态监听时间间隔, 默认30分钟
     */
    public static final int DEFAULT_MONITOR_INTERVAL_MINUTE = 30;
    /**
     * 默认第一次状态监听指令执行的延迟时间, 默认2分钟
     */
    public static final int DEFAULT_MONITOR_FIRST_DELAY_MINUTE = 2;
    /**
     * 定时调度执行者
     */
    private final ScheduledExecutorService mScheduledExecutorService;
    /**
     * 是否处于监听状态标记
     */
    private final AtomicBoolean mWorkingFlag = new AtomicBoolean(false);

    public StorageMonitor(ScheduledExecutorService scheduledExecutorService) {
        // A null executor is replaced by a private single-thread scheduler, and this class never
        // shuts it down.
        mScheduledExecutorService = scheduledExecutorService == null ? Executors.newSingleThreadScheduledExecutor() : scheduledExecutorService;
    }

    /**
     * 打印数据存储文件信息日志
     *
     * @param priority          数据优先级
     * @param trackerDataStorage 数据存储对象
     */
    private void reportStorageState(TrackerPriority priority, TrackerDataStorage trackerDataStorage) {
        // A null priority prints as an empty string. The storage must be non-null, because each
        // getter is called on it directly.
        TrackerLogger.i(String.format("StorageMonitor: priority=%s file=%s, actualFileSize=%s, fileSize=%s, memCount=%s, accumulatedCount[待发送]=%s, normalCount[待发送]=%s, totalCount[待发送]=%s",
                priority == null ? "" : priority.name(),
                trackerDataStorage.getActualFileName(),
                trackerDataStorage.getActualFileSize(),
                trackerDataStorage.getTotalFileSize(),
                trackerDataStorage.getMemoryCount(),
                trackerDataStorage.getAccumulationZone().count(),
                trackerDataStorage.getNormalStorageZone().count(),
                trackerDataStorage.getCurrentCount()));
    }

    /**
     * 判断当前监听器是否处于监听状态
     *
     * @return 返回是否处于监听状态
     */
    @Override
    public boolean isWorking() {
        return mWorkingFlag.get();
    }

    /**
     * 设置并启动监听器
     */
    @Override
    public void startMonitor() {
        if (mWorkingFlag.compareAndSet(false, true)) {
            // With the defaults, the task runs at minutes 2, 32, 62 and so on after start. If a
            // run throws, the ScheduledExecutorService suppresses all later runs.
            mScheduledExecutorService.scheduleAtFixedRate(() -> {
                // Skips the work if the executor has been shut down by other code, since the
                // executor may be shared.
                if (mScheduledExecutorService.isShutdown() || mScheduledExecutorService.isTerminated()) {
                    return;
                }
                // Looked up on every run instead of once at start, so a strategy set after
                // startMonitor is still picked up.
                TrackerDataPersistenceStrategy dataStrategy = Trackers.getInstance().getTrackerDataPersistenceStrategy();
                if (dataStrategy == null) {
                    return;
                }
                Map<TrackerPriority, TrackerDataStorage> allStorageMap = dataStrategy.getAllTrackerDataStorages();
                // Walks the keys and looks up each storage; a null priority or a null storage is
                // skipped.
                for (TrackerPriority priority : allStorageMap.keySet()) {
                    if (priority == null) {
                        continue;
                    }
                    TrackerDataStorage storage = allStorageMap.get(priority);
                    if (storage == null) {
                        continue;
                    }
                    reportStorageState(priority, storage);
                    TrackerDataStorageTrimStrategy trimStrategy = Trackers.getInstance().getTrackerDataStorageTrimStrategy();
                    // trim returning true means the storage was changed; only then is the state
                    // reported a second time, giving a before and after pair in the log.
                    if (trimStrategy != null && trimStrategy.trim(storage)) {
                        TrackerLogger.i(String.format("StorageMonitor: file=%s 已进行文件裁剪", storage.getActualFileName()));
                        reportStorageState(priority, storage);
                    }
                }
            }, DEFAULT_MONITOR_FIRST_DELAY_MINUTE, DEFAULT_MONITOR_INTERVAL_MINUTE, TimeUnit.MINUTES);
        }
    }

    /**
     * 不支持停止监听器
     */
    @Override
    public void stopMonitor() {
        // Always throws; once started, the scheduled task keeps running for as long as the
        // executor does.
        throw new RuntimeException("not support to stop storage monitor");
    }
}
