/*
 * Shrinks a tracker data storage file once its actual size passes an expected size, which comes
 * from the tracker config or defaults to 4 MiB. The public trim compares the two sizes. Above the
 * limit it runs an escalating cleanup, and above half the limit it only compacts. The cleanup
 * compacts first, then removes half of the accumulation zone twice, then all of it, then clears
 * the normal zone. After each step it compacts, rechecks the size and stops as soon as the file is
 * small enough.
 */
package com.quavatro.cyvozo.tracker.storage;

import com.quavatro.cyvozo.tracker.TrackerConfig;
import com.quavatro.cyvozo.tracker.Trackers;
import com.quavatro.cyvozo.tracker.storage.base.KVChunk;
import com.quavatro.cyvozo.tracker.storage.base.TrackerDataStorage;
import com.quavatro.cyvozo.tracker.utils.TrackerLogger;

/**
 * @description 负责把过大的数据仓库打扫到足够小的空间
 */
public class TrackerDataStorageTrimStrategy {

    /**
     * Used when there is no config, so the positive-size check below falls back to the default.
     */
    public static final long INVALID_FILE_SIZE = -1;

    /**
     * 删除KV存储区内一半的埋点数据
     *
     * @param storageZone 存储区
     */
    private void clearHalfOfStorageChunk(KVChunk storageZone) {
        KVChunk halfIsolatedStorageZone = null;
        synchronized (storageZone.getLock()) {
            int currentCount = storageZone.count();
            // With 0 or 1 entries, count/2 - 1 would be -1, so nothing is isolated and the method
            // returns before the null local is used.
            if (currentCount < 2) {
                return;
            }
            // Entries from index 0 to count/2 - 1 are isolated under the lock; for example, count 10
            // gives 0..4. The deletion itself happens after the lock is released.
            halfIsolatedStorageZone = storageZone.subIsolatedChunk(0, currentCount / 2 - 1);
        }
        // Runs outside the lock, so other users of the zone are not blocked while the isolated
        // entries are deleted.
        halfIsolatedStorageZone.clearAll();
    }

    /**
     * 计算KV存储文件的预期大小
     */
    private long getExpectedFileSize() {
        // 可以根据不同的app配置不同的清扫策略
        TrackerConfig config = Trackers.getInstance().getTrackerConfig();
        long expectedFileSize = config == null ? INVALID_FILE_SIZE : config.getExceptedSingleFileSize();
        // A null config or a zero or negative configured size both become 4L * 1024 * 1024 =
        // 4,194,304 bytes, computed as a long.
        if (expectedFileSize <= 0) {
            expectedFileSize = 4L * 1024 * 1024;
        }
        return expectedFileSize;
    }

    /**
     * 将过大的埋点文件清理到预期大小
     */
    private void trimTrackerDataStorageWisely(TrackerDataStorage trackerDataStorage) {
        long expectedFileSize = getExpectedFileSize();

        // 首先进行一次MMKV自带的扫地，如果扫地以后文件足够小，则完成清理。
        if (trackerDataStorage.getActualFileSize() < expectedFileSize) {
            // 埋点文件没有超过使用空间，直接退出。
            return;
        }
        trackerDataStorage.trim();
        if (trackerDataStorage.getActualFileSize() < expectedFileSize) {
            // 扫地以后文件变小了，返回。
            TrackerLogger.i(String.format("TrackerDataStorageTrimStrategy: file=%s 已清理MMKV文件的冗余内容", trackerDataStorage.getActualFileName()));
            return;
        }

        // 扫地以后文件还是很大，开始进行删除文件各个区域有效值的操作。
        // 这里逻辑是，先尝试删除存储价值最低的堆积区埋点：先删除一半，再删除余下的一半，仍不能达到预期大小就直接清空堆积区的数据。
        // 如果删除堆积区的数据仍然无法达到预期大小，则清空非堆积区的埋点。

        KVChunk accumulationZone = trackerDataStorage.getAccumulationZone();

        // 首先清除堆积区一半的埋点。
        clearHalfOfStorageChunk(accumulationZone);
        // The size is measured again after trim so that it reflects the removed entries.
        trackerDataStorage.trim();
        TrackerLogger.i(String.format("TrackerDataStorageTrimStrategy: file=%s 本次清理了一半的堆积区埋点", trackerDataStorage.getActualFileName()));
        if (trackerDataStorage.getActualFileSize() <= expectedFileSize) {
            // 埋点文件大小不大于预期，退出。
            return;
        }

        // 删除堆积区余下埋点的一半再查看。
        clearHalfOfStorageChunk(accumulationZone);
        // A second halving removes part of what is left. For example, 10 entries lose 5, then
        // count 5 gives indices 0..1, leaving 3.
        trackerDataStorage.trim();
        TrackerLogger.i(String.format("TrackerDataStorageTrimStrategy: file=%s 再次清理堆积区埋点余下的一半", trackerDataStorage.getActualFileName()));
        if (trackerDataStorage.getActualFileSize() <= expectedFileSize) {
            // 埋点文件大小不大于预期，退出。
            return;
        }

        // 删除堆积区全部埋点。
        accumulationZone.clearAll();
        trackerDataStorage.trim();
        TrackerLogger.i(String.format("TrackerDataStorageTrimStrategy: file=%s 堆积区埋点已全部清理", trackerDataStorage.getActualFileName()));
        if (trackerDataStorage.getActualFileSize() <= expectedFileSize) {
            return;
        }

        // 删除非堆积区全部埋点。
        trackerDataStorage.getNormalStorageZone().clearAll();
        // This is the last step, so there is no size check after it.
        trackerDataStorage.trim();
        TrackerLogger.i(String.format("TrackerDataStorageTrimStrategy: file=%s 非堆积区的埋点已全部清理", trackerDataStorage.getActualFileName()));
    }

    /**
     * 尝试对过大的埋点文件进行清理。
     *
     * @param trackerDataStorage 要清理的埋点文件。
     * @return 是否进行了清理操作。
     */
    public boolean trim(TrackerDataStorage trackerDataStorage) {
        long expectedFileSize = getExpectedFileSize();
        long actualFileSize = trackerDataStorage.getActualFileSize();
        // 如果埋点文件大于预期大小，则尝试进行清理。
        if (actualFileSize > expectedFileSize) {
            trimTrackerDataStorageWisely(trackerDataStorage);
            // Returns true even if the file is still above the expected size after every step.
            return true;
        }
        // For example, with 4 MiB expected, a size above 2 MiB up to and including 4 MiB is only
        // compacted.
        if (actualFileSize > expectedFileSize / 2) {
            trackerDataStorage.trim();
            return true;
        }
        return false;
    }
}
