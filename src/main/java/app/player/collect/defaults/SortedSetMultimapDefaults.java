/*
 * Static helpers for a SortedSetMultimap that forward get, removeAll and replaceValues to its
 * get_3, removeAll_3 and replaceValues_3 methods. Each operation has two entry points that make
 * the same call: the variants ending in Set type the result as Set, and the plain ones type it as
 * Collection.
 */
package app.player.collect.defaults;

import com.google.common.collect.SortedSetMultimap;
import com.google.errorprone.annotations.CanIgnoreReturnValue;

import java.util.Collection;
import java.util.Set;

public final class SortedSetMultimapDefaults {
    @CanIgnoreReturnValue
    public static Set replaceValuesSet(SortedSetMultimap sortedSetMultiMap, Object key, Iterable values) {
        return sortedSetMultiMap.replaceValues_3(key, values);
    }

    public static Set getSet(SortedSetMultimap sortedSetMultiMap, Object key) {
        return sortedSetMultiMap.get_3(key);
    }

    @CanIgnoreReturnValue
    public static Set removeAllSet(SortedSetMultimap sortedSetMultiMap, Object key) {
        return sortedSetMultiMap.removeAll_3(key);
    }

    /**
     * Makes the same get_3 call as getSet, so both return the same result.
     */
    public static Collection get(SortedSetMultimap sortedSetMultiMap, Object key) {
        return sortedSetMultiMap.get_3(key);
    }

    /**
     * Calls removeAll_3 exactly as removeAllSet does, so a caller should use only one of the two
     * per key.
     */
    @CanIgnoreReturnValue
    public static Collection removeAll(SortedSetMultimap sortedSetMultiMap, Object key) {
        return sortedSetMultiMap.removeAll_3(key);
    }

    @CanIgnoreReturnValue
    public static Collection replaceValues(SortedSetMultimap sortedSetMultiMap, Object key, Iterable values) {
        return sortedSetMultiMap.replaceValues_3(key, values);
    }
}
