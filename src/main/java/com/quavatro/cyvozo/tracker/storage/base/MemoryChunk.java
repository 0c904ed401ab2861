/*
 * Keeps tracker records as JSON strings in an in-memory HashMap keyed by snowflake IDs, and
 * implements the KVChunk operations of adding, counting, reading, merging and splitting on it.
 * Most methods synchronize on the chunk, and add(TrackerData) and add(TrackerData[]) both route
 * through add(String), so a subclass that overrides add(String) sees every add. Split-off chunks
 * reuse this chunk's ID as their business prefix and carry the top-most chunk as their root
 * parent. The entries handed to a split-off chunk are filtered down to valid IDs with that prefix.
 */
package com.quavatro.cyvozo.tracker.storage.base;

import android.text.TextUtils;

import com.quavatro.cyvozo.tracker.model.TrackerData;
import com.quavatro.cyvozo.tracker.utils.SnowFlakeID;
import com.quavatro.cyvozo.tracker.utils.TrackerLogger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 由于内存数据不会进行 diskIO，因此同样可以调用异步线程完成相关任务
 */
public class MemoryChunk extends KVChunk {

    /**
     * Starts with an empty map and no root parent, so this chunk is a root.
     */
    public MemoryChunk(String bizPrefix) {
        super(bizPrefix, null);
        mSource = new HashMap<>();
    }

    /**
     * Maps each snowflake ID to its record JSON. clearAll swaps in a new map, so a reference taken
     * earlier keeps the old entries.
     */
    public Map<String, String> mSource;


    /**
     * Used for split-off chunks. The given map is kept only when it is empty; otherwise
     * filterSource builds a new map of the matching keys.
     */
    public MemoryChunk(Map<String, String> source, String bizPrefix, MemoryChunk rootParent) {
        super(bizPrefix, rootParent);
        mSource = filterSource(bizPrefix, source);
    }

    /**
     * Drops empty keys, keys that are not valid snowflake IDs, keys whose parsed business prefix
     * differs from bizPrefix, and keys with null values. An empty source comes back as the same
     * instance, not as a copy.
     */
    private Map<String, String> filterSource(String bizPrefix, Map<String, String> source) {
        if (source.isEmpty()) return source;
        Map<String, String> result = new HashMap<>();
        for (String key : source.keySet()) {
            if (TextUtils.isEmpty(key)) continue;
            if (!SnowFlakeID.SnowFlakeIDParser.isValidID(key)) continue;
            String thisBizPrefix = SnowFlakeID.SnowFlakeIDParser.parseBizPrefix(key);
            if (!bizPrefix.equals(thisBizPrefix)) continue;
            String value = source.get(key);
            if (value == null) continue;
            result.put(key, value);
        }
        return result;

    }

    @Override
    public boolean add(TrackerData source) {
        return this.add(source.toJson());
    }

    @Override
    public synchronized boolean add(String content) {
        // Each record is keyed by a freshly generated ID, and the method always returns true.
        String key = mSnowFlakeIDGenerator.generateSnowFlakeID();
        mSource.put(key, content);
        return true;
    }

    @Override
    public synchronized void add(TrackerData[] source) {
        // Null items are skipped. Each record goes through this.add(String), so an overriding
        // subclass also sees these adds, and Java's reentrant monitor lets the nested synchronized
        // call proceed.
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
        mSource = new HashMap<>();
    }

    @Override
    public synchronized int count() {
        return mSource.size();
    }

    @Override
    public synchronized List<String> getAllKeys() {
        Set<String> keySet = mSource.keySet();
        return new ArrayList<>(keySet);
    }

    @Override
    public synchronized ArrayList<String> getAllValues() {
        Collection<String> stringArraySet = mSource.values();
        return new ArrayList<>(stringArraySet);
    }

    @Override
    public synchronized String getJsonValue(String key) {
        return mSource.get(key);
    }

    @Override
    public TrackerData getValue(String key) {
        String content = getJsonValue(key);
        return TrackerData.fromJson(content);
    }

    @Override
    public synchronized void mergeChuck(KVChunk otherChunk) {
        List<String> otherKeys = otherChunk.getAllKeys();
        for (String key : otherKeys) {
            if (key == null) continue;
            String content = otherChunk.getJsonValue(key);
            if (content == null) continue;
            mSource.put(key, content);
        }
        otherChunk.clearAll();
    }

    @Override
    public MemoryChunk subEmptyChunk() {
        MemoryChunk rootParent = this;
        if (mRootParent instanceof MemoryChunk) {
            rootParent = (MemoryChunk) mRootParent;
        }
        Map<String, String> source = new HashMap<>();
        return new MemoryChunk(source, mChunkID, rootParent);
    }

    @Override
    public synchronized MemoryChunk subIsolatedChunk(int fromIndex, int toIndex) {
        int size = mSource.size();
        if (fromIndex < 0 || toIndex >= size || fromIndex > toIndex) {
            throw new IllegalArgumentException(String.format("index 范围错误, length=%s, fromIndex=%s, toIndex=%s", size, fromIndex, toIndex));
        }

        final Map<String, String> source = new HashMap<>();
        Set<String> strings = mSource.keySet();
        Iterator<String> it = strings.iterator();
        int readIndex = 0;
        // Example: with 5 entries, fromIndex 1 and toIndex 3, the first key is skipped and the
        // next three are copied and removed, leaving 2 entries here. Removing through it.remove()
        // avoids ConcurrentModificationException.
        while (it.hasNext() && readIndex <= toIndex) {
            String key = it.next();
            if (readIndex < fromIndex) {
                readIndex += 1;
                continue;
            }
            if (key == null) {
                it.remove();
                continue;
            }
            String content = mSource.get(key);
            // Entries with empty content are still removed from this chunk but are not copied.
            if (!TextUtils.isEmpty(content)) {
                source.put(key, content);
            }
            it.remove();
            readIndex += 1;
        }
        MemoryChunk rootParent = this;
        if (mRootParent instanceof MemoryChunk) {
            rootParent = (MemoryChunk) mRootParent;
        }
        // The constructor re-filters source by mChunkID, so only keys whose prefix matches this
        // chunk's ID reach the new chunk.
        return new MemoryChunk(source, mChunkID, rootParent);
    }
}
