/*
 * Keeps tracker records as JSON strings in an MMKV store and tracks in mSnowFlakeIDKeys which of
 * the store's keys belong to this chunk. The root constructor fills that list by scanning the
 * store for valid snowflake IDs whose parsed prefix equals the chunk ID. Sub-chunks share the same
 * MMKV instance and take over part of the key list, so a split moves ownership of keys without
 * rewriting any values. Counting and listing keys read the in-memory list, while values are read
 * from the store on each call. A merge moves only keys when both chunks use the same MMKV file and
 * copies the values otherwise.
 */
package com.quavatro.cyvozo.tracker.storage.base;

import android.text.TextUtils;

import com.quavatro.cyvozo.tracker.model.TrackerData;
import com.quavatro.cyvozo.tracker.utils.SnowFlakeID;
import com.quavatro.cyvozo.tracker.utils.TrackerLogger;
import com.tencent.mmkv.MMKV;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

public class StorageChunk extends KVChunk {

    /**
     * The store is shared with every sub-chunk created from this one, and each of those chunks
     * holds its own key list over the same file.
     */
    public final MMKV mHost;

    /**
     * Root chunk: its key list is rebuilt from what is already in the store, so records already
     * persisted there are picked up again.
     */
    public StorageChunk(MMKV host, String bizPrefix) {
        super(bizPrefix, null);
        this.mHost = host;
        mSnowFlakeIDKeys = collectKeys();
    }

    /**
     * 扫描所需的key，存储于链表保证效率
     */
    private LinkedList<String> collectKeys() {
        // A null result from allKeys gives an empty list. Keys with other prefixes in the same
        // store are left out and untouched.
        LinkedList<String> keys = new LinkedList<>();
        String[] existKeys = mHost.allKeys();
        if (existKeys == null) return keys;
        for (String key : existKeys) {
            if (TextUtils.isEmpty(key)) continue;
            if (!SnowFlakeID.SnowFlakeIDParser.isValidID(key)) continue;
            String readBizPrefix = SnowFlakeID.SnowFlakeIDParser.parseBizPrefix(key);
            if (!mChunkID.equals(readBizPrefix)) continue;
            keys.add(key);
        }
        return keys;
    }

    /**
     * clearAll replaces this list object, and a merge replaces the other chunk's list, so a
     * reference held elsewhere goes stale.
     */
    public List<String> mSnowFlakeIDKeys;

    /**
     * Sub-chunk constructor: keys is used as given, neither scanned nor copied, so the caller
     * hands over that list.
     */
    public StorageChunk(MMKV host, String bizPrefix, List<String> keys, StorageChunk rootParent) {
        super(bizPrefix, rootParent);
        this.mHost = host;
        this.mSnowFlakeIDKeys = keys;
    }

    @Override
    public synchronized boolean add(TrackerData data) {
        String content = data.toJson();
        return this.add(content);
    }

    @Override
    public synchronized boolean add(String content) {
        String key = mSnowFlakeIDGenerator.generateSnowFlakeID();
        // The key is recorded only after MMKV accepts the write. A failed encode leaves the list
        // unchanged and returns false, which add(TrackerData[]) logs as a possibly lost record.
        if (!mHost.encode(key, content)) {
            return false;
        }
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
        // Only this chunk's own keys are deleted from the store, so other chunks sharing the file
        // keep their data.
        String[] keys = new String[mSnowFlakeIDKeys.size()];
        mSnowFlakeIDKeys.toArray(keys);
        mHost.removeValuesForKeys(keys);
        mSnowFlakeIDKeys = new LinkedList<>();
    }

    @Override
    public synchronized int count() {
        // Counts owned keys rather than stored values.
        return mSnowFlakeIDKeys.size();
    }

    public String getActualFileName() {
        return mHost.mmapID();
    }

    @Override
    public synchronized List<String> getAllKeys() {
        return new ArrayList<>(mSnowFlakeIDKeys);
    }

    @Override
    public synchronized ArrayList<String> getAllValues() {
        ArrayList<String> result = new ArrayList<>();
        for (String key : mSnowFlakeIDKeys) {
            if (key == null) continue;
            // Keys whose value is missing in the store are skipped, so the result can be shorter
            // than count().
            String content = mHost.decodeString(key, null);
            if (content == null) continue;
            result.add(content);
        }
        return result;
    }

    @Override
    public String getJsonValue(String key) {
        // Not synchronized: it reads the store directly and does not check that this chunk owns
        // the key.
        return mHost.getString(key, null);
    }

    @Override
    public TrackerData getValue(String key) {
        String content = getJsonValue(key);
        return TrackerData.fromJson(content);
    }

    @Override
    public synchronized void mergeChuck(KVChunk otherChunk) {

        // A snapshot of this chunk's keys taken before merging, so keys it already owns are not
        // appended twice.
        HashSet<String> set = new HashSet<>(mSnowFlakeIDKeys);
        // Holds this chunk's monitor and then the other chunk's lock, so neither key list changes
        // during the merge.
        synchronized (otherChunk.getLock()) {

            if (otherChunk instanceof StorageChunk) {
                StorageChunk other = (StorageChunk) otherChunk;
                String otherFileName = other.getActualFileName();
                String thisFileName = getActualFileName();
                // The same mmapID means the same file, so the values are already present and only
                // key ownership moves.
                if (otherFileName.equals(thisFileName)) {
                    // 两者持有同一份文件，数据已在文件中
                    // 我们使用简单的链表操作进行合并
                    List<String> otherKeys = other.mSnowFlakeIDKeys;
                    for (String key : otherKeys) {
                        if (key == null) continue;
                        if (set.contains(key)) continue;
                        mSnowFlakeIDKeys.add(key);
                    }
                    // Giving the other chunk a fresh empty list instead of calling clearAll keeps
                    // the shared values in the file, because clearAll would delete them.
                    other.mSnowFlakeIDKeys = new LinkedList<>();
                    return;
                }
            }

            // Different stores: each value is copied into this store before otherChunk.clearAll
            // deletes it from its own.
            List<String> otherKeys = otherChunk.getAllKeys();
            for (String key : otherKeys) {
                if (key == null) continue;
                String content = otherChunk.getJsonValue(key);
                if (content == null) continue;
                mHost.putString(key, content);
                if (!set.contains(key)) {
                    mSnowFlakeIDKeys.add(key);
                }
            }
            otherChunk.clearAll();
        }
    }

    @Override
    public StorageChunk subEmptyChunk() {
        // Writes to the new chunk go to the same MMKV file. As with split chunks, its root is the
        // top-most StorageChunk.
        StorageChunk rootParent = this;
        if (mRootParent instanceof StorageChunk) {
            rootParent = (StorageChunk) mRootParent;
        }
        return new StorageChunk(mHost, mChunkID, new LinkedList<>(), rootParent);
    }

    @Override
    public synchronized StorageChunk subIsolatedChunk(int fromIndex, int toIndex) {
        // 这里不能报错，否则会导致数据永远无法上传
        int size = mSnowFlakeIDKeys.size();
        // Out-of-range indexes are clamped rather than thrown. Example: with 3 keys, fromIndex -1
        // and toIndex 5 become 0 and 2; with no keys, toIndex becomes -1 and nothing is taken.
        if (fromIndex < 0 || toIndex >= size || fromIndex > toIndex) {
            TrackerLogger.e(String.format("StorageChunk: index 范围错误, length=%s, fromIndex=%s, toIndex=%s", size, fromIndex, toIndex));
            fromIndex = Math.max(0, fromIndex);
            toIndex = Math.min(toIndex, size - 1);
        }

        final List<String> keys = new LinkedList<>();
        // Walks from the top so that each remove(i) leaves the lower indexes in place, which puts
        // the keys in the new list in reverse: indexes 1..2 of [a, b, c] yield [c, b]. The values
        // stay in the store and only their keys move.
        for (int i = toIndex; i >= fromIndex; i--) {
            String key = mSnowFlakeIDKeys.remove(i);
            if (key == null) continue;
            keys.add(key);
        }
        StorageChunk rootParent = this;
        if (mRootParent instanceof StorageChunk) {
            rootParent = (StorageChunk) mRootParent;
        }
        return new StorageChunk(mHost, mChunkID, keys, rootParent);
    }
}
