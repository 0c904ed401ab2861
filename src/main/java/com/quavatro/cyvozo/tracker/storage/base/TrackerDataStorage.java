/*
 * Keeps tracker key-value data in two zones, "Accumulation" for raw events and "Normal" for plain
 * and processed ones, each with an in-memory chunk usable at once and a persistent chunk backed by
 * MMKV. create picks a per-process directory and the constructor loads MMKV on the given executor.
 * If usable space is under the minimum or loading fails, the future yields null and the persistent
 * zones stay null, so only memory zones are used. On success the persistent chunks are built and
 * the memory data merged into them once. From then on the zone getters return them, and size and
 * count queries read MMKV once the future is done.
 */
package com.quavatro.cyvozo.tracker.storage.base;

import android.content.Context;
import android.text.TextUtils;

import com.quavatro.cyvozo.tracker.utils.FileUtils;
import com.quavatro.cyvozo.tracker.utils.ProcessUtils;
import com.quavatro.cyvozo.tracker.utils.TrackerLogger;
import com.tencent.mmkv.MMKV;

import java.io.File;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * 埋点数据存储区
 */
public class TrackerDataStorage {

    /** 子目录位置 */
    public static final String SUB_STORAGE_PATH = "tracker_data_storage";

    /** 普通和加工后埋点共用一个存储区 */
    public static final String NORMAL_CHUNK_ID = "Normal";

    /** 加工前埋点存储区 */
    public static final String ACCUMULATION_CHUNK_ID = "Accumulation";

    /** 申请的文件最小需要满足的存储空间  */
    public static final long MIN_ALLOWED_STORAGE_SPACE = 30 * 1024 * 1024;


    /** 文件名称 */
    public final String mFileName;

    /** 异步加载的 MMKV 实例，加载失败时结果为 null */
    public final Future<MMKV> mHostFuture;

    /** 持久化加工后数据存储区 */
    public StorageChunk mNormalStorageZone;

    /** 内存加工后数据存储区 */
    public final MemoryChunk mNormalMemoryZone;

    /** 持久化加工前数据存储区 */
    public TimeSensitiveStorageChunk mAccumulationStorageZone;

    /** 内存加工前数据存储区 */
    public final TimeSensitiveMemoryChunk mAccumulationMemoryZone;

    /**
     * Builds files/tracker_data_storage/<process name>, so each process loads its own MMKV
     * directory; with no process name it falls back to files/tracker_data_storage itself.
     */
    public static TrackerDataStorage create(String originFileName,
                                            Context context,
                                            ExecutorService executorService) {
        // step 1 - 确定子目录名称
        String dirName;

        String processName = ProcessUtils.getCurrentProcessName(context);
        String baseDir = context.getFilesDir().getAbsolutePath();
        String processDir = null;

        if (TextUtils.isEmpty(processName)) {
            processDir = baseDir + File.separator + SUB_STORAGE_PATH;
        } else {
            processDir = baseDir + File.separator + SUB_STORAGE_PATH + File.separator + processName;
        }
        dirName = processDir;

        // step 2 - 创建存储区
        TrackerDataStorage zone = new TrackerDataStorage(originFileName, dirName, context, executorService);
        return zone;
    }

    /**
     * Memory zones are created before the load is submitted, so callers can write right away while
     * MMKV is still loading on another thread.
     */
    public TrackerDataStorage(String originFileName, final String path, final Context context, ExecutorService executorService) {
        this.mFileName = originFileName;
        this.mAccumulationMemoryZone = new TimeSensitiveMemoryChunk(ACCUMULATION_CHUNK_ID);
        this.mNormalMemoryZone = new MemoryChunk(NORMAL_CHUNK_ID);


        TrackerLogger.i(String.format("TrackerDataStorage: 埋点存储文件%s, 即将进行异步加载, path=%s", originFileName, path));
        // 异步构造 mmkv, 避免阻塞主线程
        this.mHostFuture = executorService.submit(() -> {
            // 失败时兜底为 null
            long availableStorageSize = FileUtils.getUsableSpace(path, context);
            // The minimum is 30 * 1024 * 1024 = 31457280 bytes; for example 20 MB usable gives 20
            // < 30, returns null and never calls applyStorageZone, so the memory zones remain in
            // use.
            if (availableStorageSize < MIN_ALLOWED_STORAGE_SPACE){
                // 已不满足最小存储空间需求
                TrackerLogger.i(String.format("TrackerDataStorage: 检测到可用存储空间 %sMB <= %sMB, 将使用内存存储埋点数据, originFileName=%s, path=%s", availableStorageSize / (1024*1024), (MIN_ALLOWED_STORAGE_SPACE / (1024*1024)), mFileName, path));
                return null;
            }

            MMKV kv = loadMMKVSafely(originFileName, path);
            if (kv != null) {
                // Runs on the executor thread before the future completes, so once getMMKV sees a
                // non-null instance the persistent zones are already in place.
                applyStorageZone(kv);
            } else {
                // 加载失败兜底使用内存存储区
                TrackerLogger.i(String.format("TrackerDataStorage: MMKV加载失败, 将使用内存存储埋点数据, originFileName=%s", mFileName));
            }
            return kv;
        });
    }

    /**
     * 分配外存存储区, 并将内存存储区的数据合并到外存
     * 可能需要等待持久化文件加载完毕，因而在异步线程执行
     */
    private void applyStorageZone(MMKV kv) {
        // 做 双重检查锁 + 同步块 来限制仅当 外存文件加载成功后，切换使用外存存储区 且只切换一次
        if (mAccumulationStorageZone != null && mNormalStorageZone != null) {
            // 单次检查，外存存储区已存在直接返回
            return;
        }

        // Locks the same monitor as the synchronized getters and counters, so they wait until both
        // persistent zones are assigned and merged.
        synchronized (this) {
            if (mAccumulationStorageZone != null && mNormalStorageZone != null) {
                // 二次检查，外存存储区已存在直接返回
                return;
            }

            // 执行外存存储区切换
            TrackerLogger.i(String.format("TrackerDataStorage: 埋点存储文件%s, mmapID=%s 正在配置外存存储区", mFileName, kv.mmapID()));
            // 构造 ACCUMULATION_CHUNK_ID 存储区
            mAccumulationStorageZone = new TimeSensitiveStorageChunk(kv, ACCUMULATION_CHUNK_ID);
            // Copies events gathered in memory before the load into the persistent chunk, so they
            // are not left behind when the getters switch over.
            mAccumulationStorageZone.mergeChuck(mAccumulationMemoryZone);
            // 构造 NORMAL_CHUNK_ID 存储区
            mNormalStorageZone = new StorageChunk(kv, NORMAL_CHUNK_ID);
            mNormalStorageZone.mergeChuck(mNormalMemoryZone);

            TrackerLogger.i(String.format("TrackerDataStorage: 埋点存储文件%s, mmapID=%s 已切换到外存存储区", mFileName, kv.mmapID()));
        }
    }

    /**
     * 获取已加载完成的 mmkv 实例
     * @return mmkv 实例 或 null
     * */
    private MMKV getMMKV() {
        // isDone keeps this from blocking while MMKV is still loading, where it returns null
        // instead; the 20 ms timeout only guards a future that has already completed.
        if (mHostFuture != null && mHostFuture.isDone()) {
            try {
                // 兜底超时时间为 20ms
                MMKV mmkv = mHostFuture.get(20, TimeUnit.MILLISECONDS);
                return mmkv;
            } catch (ExecutionException | InterruptedException e) {
                TrackerLogger.i("TrackerDataStorage: getMMKV failed, e=" + e);
            } catch (TimeoutException e) {
                // 超时则本次请求返回 null
                TrackerLogger.i("TrackerDataStorage: getMMKV timeout, mmkv未完成加载, e=" + e);
            }
        }

        return null;
    }

    /**
     * 尝试加载给定路径的 mmkv 文件，加载过程中出现任何异常都返回 null
     *
     * @param originFileName 待加载文件名
     * @param path mmkv 文件存储路径
     *
     * @return 持久化存储实例
     * */
    private MMKV loadMMKVSafely(String originFileName, String path) {
        try {
            TrackerLogger.i(String.format("TrackerDataStorage: 埋点存储文件%s, 加载中, path=%s", originFileName, path));
            // Uses a null crypt key and the per-process path; catching Throwable also routes
            // errors from the native layer to the null fallback.
            MMKV kv = MMKV.mmkvWithID(originFileName, 2, null, path);

            TrackerLogger.i(String.format("TrackerDataStorage: 埋点存储文件%s, 加载完成, actualSize=%s, fileSize=%s, mmkvID=%s", originFileName, kv.actualSize(), kv.totalSize(), kv.mmapID()));

            return kv;
        } catch (Throwable throwable) {
            TrackerLogger.i(String.format("TrackerDataStorage: 埋点存储文件%s, 加载失败, path=%s, throwable=%s", originFileName, path, throwable));

            return null;
        }
    }

    /**
     * 获得 加工前埋点存储区
     * (外存存储区可用时返回外存存储区，否则返回内存存储区)
     */
    public synchronized KVChunk getAccumulationZone() {
        // Synchronized with applyStorageZone, so the returned zone is either the memory chunk or a
        // fully merged persistent one.
        if (mAccumulationStorageZone != null) {
            return mAccumulationStorageZone;
        }

        return mAccumulationMemoryZone;
    }

    /**
     * 获得 加工后数据存储区
     * (外存存储区可用时返回外存存储区，否则返回内存存储区)
     */
    public synchronized KVChunk getNormalStorageZone() {
        if (mNormalStorageZone != null) {
            return mNormalStorageZone;
        }

        return mNormalMemoryZone;
    }

    /**
     * 获得文件实际尺寸，值不会超过 [totalSize]
     * @return >= 0   文件实际尺寸
     * 较耗时，尽可能在异步线程调用
     * */
    public synchronized long getActualFileSize() {
        final MMKV kv = getMMKV();
        if (kv == null) {
            return 0;
        }

        return kv.actualSize();
    }

    /**
     * 获得文件总尺寸
     * @return >= 0     文件尺寸
     * 较耗时，尽可能在异步线程调用
     * */
    public synchronized long getTotalFileSize() {
        final MMKV kv = getMMKV();
        if (kv == null) {
            return 0;
        }

        return kv.totalSize();
    }

    /**
     * 获取存储区中存储的键值对个数
     * @return 外存与内存存储的键值对个数之和，注意此值不是文件尺寸
     * */
    public synchronized long getCurrentCount() {
        // Counts from the chunk objects rather than from the MMKV file; getActualCount reads the
        // file instead.
        return getCurrentStorageCount() + getMemoryCount();
    }

    /**
     * 获取存储区中存储在外存的键值对个数
     * @return 外存存储的键值对个数，注意此值不是文件尺寸
     * */
    public synchronized long getCurrentStorageCount() {
        long ret = 0;
        // 加工后数据
        if (mNormalStorageZone != null) {
            ret += mNormalStorageZone.count();
        }
        // 加工前数据
        if (mAccumulationStorageZone != null) {
            ret += mAccumulationStorageZone.count();
        }
        // 此处仅统计外存存储区
        return ret;
    }

    /**
     * 获取存储区中存储在内存的键值对个数
     * @return 内存存储区中的键值对个数
     * */
    public synchronized long getMemoryCount() {
        // The cast makes the sum use long arithmetic.
        return (long) mAccumulationMemoryZone.count() + mNormalMemoryZone.count();
    }

    /**
     * 获得持久化存储区的实际存储的键值对个数
     * @return >= 0      mmkv中存储数据条数
     * 较耗时，尽可能在异步线程调用
     * */
    public synchronized long getActualStorageCount() {
        // MMKV's count covers every key in the file, both chunks together, and is 0 while loading,
        // after a failure or when space was too low.
        final MMKV kv = getMMKV();
        if (kv == null) {
            return 0;
        }

        return kv.count();
    }

    /**
     * 获得内外存中实际保存的埋点条数
     * @return 内外存中实际保存的埋点条数。
     * 较耗时，尽可能在异步线程调用
     * */
    public synchronized long getActualCount() {
        return getActualStorageCount() + getMemoryCount();
    }

    /**
     * Returns "" when no MMKV instance is ready, and "memory store" only if a loaded instance
     * reports a null mmapID; unlike the other readers it is not synchronized.
     */
    public String getActualFileName() {
        final MMKV kv = getMMKV();
        if (kv == null) {
            return "";
        }
        String mmapId = kv.mmapID();
        return mmapId == null ? "memory store" : mmapId;
    }

    /**
     * Does nothing until MMKV has finished loading successfully.
     */
    public void trim() {
        final MMKV kv = getMMKV();
        if (kv != null) {
            kv.trim();
        }
    }
}
