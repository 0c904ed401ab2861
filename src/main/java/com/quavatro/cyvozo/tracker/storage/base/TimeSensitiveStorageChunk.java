/*
 * Adds time ordering to the MMKV-backed chunk: the key list collected from the store is sorted by
 * the time parsed from each snowflake ID, and sorted again after each merge, since merging appends
 * keys at the end.
 */
package com.quavatro.cyvozo.tracker.storage.base;

import com.quavatro.cyvozo.tracker.utils.SnowFlakeID;
import com.tencent.mmkv.MMKV;

import java.util.Collections;

public class TimeSensitiveStorageChunk  extends StorageChunk{

    public TimeSensitiveStorageChunk(MMKV host, String bizPrefix) {
        super(host, bizPrefix);
        sortKeysByTime();
    }

    private synchronized void sortKeysByTime() {
        Collections.sort(mSnowFlakeIDKeys, (item0, item1) -> {
            long time0 = SnowFlakeID.SnowFlakeIDParser.parseTimeMillis(item0);
            long time1 = SnowFlakeID.SnowFlakeIDParser.parseTimeMillis(item1);
            return Long.compare(time0, time1);
        });
    }

    @Override
    public synchronized void mergeChuck(KVChunk otherChunk) {
        super.mergeChuck(otherChunk);
        // Runs after the merge has appended keys, still under this chunk's lock.
        sortKeysByTime();
    }
}
