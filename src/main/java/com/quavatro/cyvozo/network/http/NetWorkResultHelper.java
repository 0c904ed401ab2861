package com.quavatro.cyvozo.network.http;

import com.quavatro.cyvozo.network.cache.HttpCache;

/**
 * Raw results made from saved responses.
 */
public class NetWorkResultHelper {

    /**
     * Never null: no saved response gives an empty result (which is not used).
     */
    public static NetWorkResultEntity crateCacheEntity(HttpCache.Entry entry) {
        if (entry == null) {
            return new NetWorkResultEntity("", 0L);
        }
        return new NetWorkResultEntity(entry.json, entry.time);
    }
}
