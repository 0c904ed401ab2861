/*
 * Extends the in-memory chunk with a key list kept beside the map, so records can be addressed by
 * position in time order, with the time parsed from each snowflake ID. Adds append to the list,
 * merges append and then re-sort, and splits remove a run of list positions from both the list and
 * the map. The list and mSource have to name the same keys, because a split looks up values by the
 * keys it takes from the list.
 */
package com.quavatro.cyvozo.tracker.storage.base;

import com.quavatro.cyvozo.tracker.model.TrackerData;
import com.quavatro.cyvozo.tracker.utils.SnowFlakeID;
import com.quavatro.cyvozo.tracker.utils.TrackerLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 时间敏感数据块，这个数据库对象可以按照逻辑按时间排序
 */
public class TimeSensitiveMemoryChunk extends MemoryChunk {

    /**
     * super(bizPrefix) starts with an empty map, so the key list also starts empty.
     */
    public TimeSensitiveMemoryChunk(String bizPrefix) {
        super(bizPrefix);
        mSnowFlakeIDKeys = new LinkedList<>(mSource.keySet());
        sortKeysByTime(mSnowFlakeIDKeys);
    }

    /**
     * Keys in time order. The index arguments of subIsolatedChunk refer to positions in this list,
     * not in the map.
     */
    public List<String> mSnowFlakeIDKeys;

    /**
     * Sorts in place by the millisecond time parsed from each ID. Collections.sort is stable, so
     * IDs with equal times keep their relative order.
     */
    private synchronized void sortKeysByTime(List<String> snowFlakeIDKeys) {
        Collections.sort(snowFlakeIDKeys, (item0, item1) -> {
            long time0 = SnowFlakeID.SnowFlakeIDParser.parseTimeMillis(item0);
            long time1 = SnowFlakeID.SnowFlakeIDParser.parseTimeMillis(item1);
            return Long.compare(time0, time1);
        });
    }

    /**
     * Split constructor: keys is taken as given, while the parent constructor filters the map.
     */
    public TimeSensitiveMemoryChunk(Map<String, String> source, String bizPrefix, MemoryChunk rootParent, List<String> keys) {
        super(source, bizPrefix, rootParent);
        mSnowFlakeIDKeys = keys;
    }

    @Override
    public boolean add(TrackerData source) {
        return super.add(source);
    }

    @Override
    public synchronized boolean add(String content) {
        // Appends without sorting; only merges re-sort.
        String key = mSnowFlakeIDGenerator.generateSnowFlakeID();
        mSource.put(key, content);
        mSnowFlakeIDKeys.add(key);
        return true;
    }

    @Override
    public synchronized void add(TrackerData[] source) {
        for (TrackerData item : source) {
            if (item == null) continue;
            String content = item.toJson();
            if (!this.add(content)) {
                TrackerLogger.w("因存储失败导致一个埋点可能出现丢失: content=" + content);
            }
        }
    }

    @Override
    public synchronized void clearAll() {
        // Both the map and the key list are replaced so that they stay in step.
        super.clearAll();
        mSnowFlakeIDKeys = new ArrayList<>();
    }

    @Override
    public synchronized void mergeChuck(KVChunk otherChunk) {
        List<String> otherKeys = otherChunk.getAllKeys();
        for (String key : otherKeys) {
            if (key == null) continue;
            String content = otherChunk.getJsonValue(key);
            if (content == null) continue;
            mSource.put(key, content);
            mSnowFlakeIDKeys.add(key);
        }
        otherChunk.clearAll();
        // Merged keys are appended out of order, so the whole list is sorted again afterwards.
        sortKeysByTime(mSnowFlakeIDKeys);
    }

    @Override
    public synchronized MemoryChunk subIsolatedChunk(int fromIndex, int toIndex) {
        int sourceSize = mSource.size();
        int keysSize = mSnowFlakeIDKeys.size();

        // Throws IllegalArgumentException for a negative fromIndex, a reversed range, or a toIndex
        // past both sizes.
        if (fromIndex < 0 || toIndex >= sourceSize && toIndex >= keysSize || fromIndex > toIndex) {
            throw new IllegalArgumentException(String.format("index 范围错误, length=%s, fromIndex=%s, toIndex=%s", sourceSize, fromIndex, toIndex));
        }

        final Map<String, String> source = new HashMap<>();
        final List<String> keys = new LinkedList<>();
        // Walks down so removals do not shift pending indexes. The returned keys run oldest first:
        // indexes 0..2 give [k0, k1, k2].
        for (int i = toIndex; i >= fromIndex; i--) {
            String key = mSnowFlakeIDKeys.remove(i);
            // Removing the key from the map as well keeps this chunk's list and map matched after
            // the split.
            String content = mSource.remove(key);
            keys.add(0, key);
            source.put(key, content);
        }
        MemoryChunk rootParent = this;
        if (mRootParent instanceof MemoryChunk) {
            rootParent = (MemoryChunk) mRootParent;
        }
        // The split-off chunk keeps the same ID, the top-most MemoryChunk as its root, and the
        // list order of the keys it took.
        return new TimeSensitiveMemoryChunk(source, mChunkID, rootParent, keys);
    }
}
