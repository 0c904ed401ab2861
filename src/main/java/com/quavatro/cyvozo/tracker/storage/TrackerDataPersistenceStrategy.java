/*
 * Maps each of the three tracker priorities, Core, Important and Normal, to its own storage,
 * created once under a file name such as tracker_data_core and held in an unmodifiable map. Every
 * storage has a normal zone and an accumulation zone. New events go to the accumulation zone only
 * while the send monitor reports no recent success and the normal zone already holds more than
 * LIMIT_COUNT_OF_NORMAL_ZONE entries. Before a send, isolateNewestTrackerData splits off a range
 * from the normal zone and a tail of the accumulation zone, taking each under that zone's own
 * lock.
 */
package com.quavatro.cyvozo.tracker.storage;

import android.content.Context;

import com.quavatro.cyvozo.tracker.Trackers;
import com.quavatro.cyvozo.tracker.model.TrackerPriority;
import com.quavatro.cyvozo.tracker.monitor.SendMonitor;
import com.quavatro.cyvozo.tracker.storage.base.KVChunk;
import com.quavatro.cyvozo.tracker.storage.base.TrackerDataStorage;
import com.quavatro.cyvozo.tracker.utils.TrackerLogger;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;

/**
 * 本地存储策略
 * <p>
 * 包含：
 * 1. 在一定的策略下决定数据可以存取的区域
 * 2. 在一定的策略下返回最终用于发送网络请求的数据集
 */
public class TrackerDataPersistenceStrategy {
    public static final String FILE_NAME_FORMAT = "tracker_data_%s";
    /**
     * Used twice: as the normal-zone count above which writes divert to accumulation, and as the
     * length of the accumulated tail taken per send.
     */
    public static final int LIMIT_COUNT_OF_NORMAL_ZONE = 200;

    public final Map<TrackerPriority, TrackerDataStorage> mStorageMapping;

    public TrackerDataPersistenceStrategy(Context context, ExecutorService executorService) {
        Map<TrackerPriority, TrackerDataStorage> storageMapping = new HashMap<>();
        storageMapping.put(TrackerPriority.Core, TrackerDataStorage.create(String.format(FILE_NAME_FORMAT, "core"), context, executorService));
        storageMapping.put(TrackerPriority.Important, TrackerDataStorage.create(String.format(FILE_NAME_FORMAT, "important"), context, executorService));
        storageMapping.put(TrackerPriority.Normal, TrackerDataStorage.create(String.format(FILE_NAME_FORMAT, "normal"), context, executorService));
        // Wrapping fixes the mapping after construction, so checkPriority can pass only for these
        // three priorities.
        mStorageMapping = Collections.unmodifiableMap(storageMapping);
    }

    /**
     * Throws Error rather than an exception, so callers that catch Exception will not intercept a
     * priority that has no storage.
     */
    private void checkPriority(TrackerPriority priority) {
        if (!mStorageMapping.keySet().contains(priority)) {
            throw new Error(String.format("TrackerDataPersistenceStrategy: 未实现 %s 级别埋点对应的存储, priority缺失", priority.getLevelString()));
        }
        if (mStorageMapping.get(priority) == null) {
            throw new Error(String.format("TrackerDataPersistenceStrategy: 未实现 %s 级别埋点对应的存储, 存储对象缺失", priority.getLevelString()));
        }
    }

    private boolean needAccumulate(TrackerDataStorage storage) {
        SendMonitor monitor = Trackers.getInstance().getSendMonitor();
        // With no monitor, or once a recent send has succeeded, writes stay in the normal zone.
        // Example: 201 normal entries with no recent success divert to accumulation, while exactly
        // 200 do not.
        return monitor != null && !monitor.hasRecentSuccess() && storage.getNormalStorageZone().count() > LIMIT_COUNT_OF_NORMAL_ZONE;
    }

    /**
     * 根据埋点事件的等级取出对应的存储仓库
     */
    public TrackerDataStorage decideStorage(TrackerPriority priority) {
        checkPriority(priority);
        return mStorageMapping.get(priority);
    }

    /**
     * 根据埋点事件的等级取出对应的存储区域
     */
    public KVChunk decideStorageZone(TrackerPriority priority) {
        checkPriority(priority);
        TrackerDataStorage storage = decideStorage(priority);
        // The zone is chosen anew on each call, so consecutive writes can switch zones as the
        // count or the monitor state changes.
        return needAccumulate(storage) ? storage.getAccumulationZone() : storage.getNormalStorageZone();
    }

    public Map<TrackerPriority, TrackerDataStorage> getAllTrackerDataStorages() {
        // Returns a fresh HashMap, so callers may modify it without touching mStorageMapping. Null
        // keys are skipped, and null storages are skipped and logged.
        Map<TrackerPriority, TrackerDataStorage> result = new HashMap<>();
        for (TrackerPriority priority : mStorageMapping.keySet()) {
            if (priority == null) {
                continue;
            }
            TrackerDataStorage storage = mStorageMapping.get(priority);
            if (storage == null) {
                TrackerLogger.e(String.format("TrackerDataPersistenceStrategy: 未找到priority=%s的埋点存储对象", priority.getLevelString()));
                continue;
            }
            result.put(priority, storage);
        }
        return result;
    }

    /**
     * 从normal区与accumulation区分别隔离出本次要进行发送的数据
     */
    public KVChunk[] isolateNewestTrackerData(TrackerPriority priority) {
        checkPriority(priority);
        TrackerDataStorage storage = decideStorage(priority);
        KVChunk normalZone = storage.getNormalStorageZone();
        KVChunk accumulationZone = storage.getAccumulationZone();

        KVChunk nzNewestData = null;
        KVChunk azNewestData = null;
        /** 取出本次要兜出进行发送的数据 **/
        synchronized (normalZone.getLock()) {
            // Count and isolation happen under the zone's lock, so the range matches the contents
            // at the moment of isolation.
            int nzCount = normalZone.count();
            if (nzCount > 0) {
                // The range spans index 0 to count-1. With one entry it is 0 to 0.
                nzNewestData = normalZone.subIsolatedChunk(0, Math.max(0, normalZone.count() - 1));
            }
        }
        synchronized (accumulationZone.getLock()) {
            int azCount = accumulationZone.count();
            if (azCount > 0) {
                // Only the tail of the accumulation zone is taken: with 350 entries the range is
                // 150 to 349, and with 80 it is 0 to 79.
                azNewestData = accumulationZone.subIsolatedChunk(Math.max(0, azCount - LIMIT_COUNT_OF_NORMAL_ZONE), azCount - 1);
            }
        }

        // Either slot is null when its zone was empty, so callers must check both.
        return new KVChunk[]{nzNewestData, azNewestData};
    }
}
