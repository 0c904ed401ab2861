/*
 * Static helpers for building pairs and read-only ordered maps, and for null-safe emptiness
 * checks; the public constructor always throws, so the class is only used through its static
 * methods.
 */
package com.quavatro.cyvozo.tracker.utils;

import android.util.Pair;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 集合数据类型辅助类
 */
@Deprecated
public class CollectionUtils {

    public CollectionUtils() {
        throw new AssertionError();
    }

    /**
     * 包装器
     *
     * @return {@link Pair}
     */
    public static <K, V> Pair<K, V> pair(K key, V value) {
        return Pair.create(key, value);
    }

    @SafeVarargs
    public static <K, V> Map<K, V> dict(Pair<K, V>... pairs) {
        // The LinkedHashMap keeps each key at its first insertion position, and a repeated key
        // keeps its last value: pairs (a,1), (b,2), (a,3) give {a=3, b=2}. The returned map
        // rejects changes.
        Map<K, V> dict = new LinkedHashMap<>();
        for (Pair<K, V> pair : pairs) {
            dict.put(pair.first, pair.second);
        }
        return Collections.unmodifiableMap(dict);
    }

    /**
     * 判断集合是否为空
     *
     * @param collection {@link Collection}
     * @return 是否为空
     */
    public static <V> boolean isEmpty(Collection<V> collection) {
        return null == collection || collection.isEmpty();
    }
}
