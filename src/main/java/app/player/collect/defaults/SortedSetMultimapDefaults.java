/*
 * Gives static access to a Guava SortedSetMultimap's get, removeAll and replaceValues, each
 * offered with both return types; every call reads or changes the passed multimap itself.
 */
package app.player.collect.defaults;

import com.google.common.collect.SortedSetMultimap;
import com.google.errorprone.annotations.CanIgnoreReturnValue;

import java.util.Collection;
import java.util.Set;

/**
 * Every method forwards to the multimap's own method; the Collection-typed ones repeat the Set-typed calls, so
 * either return type is available.
 */
public final class SortedSetMultimapDefaults {
    @CanIgnoreReturnValue
    public static Set replaceValuesSet(SortedSetMultimap sortedSetMultiMap, Object key, Iterable values) {
        // Replaces every value under key and returns the former ones; e.g. key holding {1,2}
        // replaced by [3] returns {1,2}.
        return sortedSetMultiMap.replaceValues(key, values);
    }

    public static Set getSet(SortedSetMultimap sortedSetMultiMap, Object key) {
        // The returned set is a live view, empty when key is absent.
        return sortedSetMultiMap.get(key);
    }

    @CanIgnoreReturnValue
    public static Set removeAllSet(SortedSetMultimap sortedSetMultiMap, Object key) {
        // Removes key and returns its former values, empty if none.
        return sortedSetMultiMap.removeAll(key);
    }

    public static Collection get(SortedSetMultimap sortedSetMultiMap, Object key) {
        return sortedSetMultiMap.get(key);
    }

    @CanIgnoreReturnValue
    public static Collection removeAll(SortedSetMultimap sortedSetMultiMap, Object key) {
        return sortedSetMultiMap.removeAll(key);
    }

    @CanIgnoreReturnValue
    public static Collection replaceValues(SortedSetMultimap sortedSetMultiMap, Object key, Iterable values) {
        return sortedSetMultiMap.replaceValues(key, values);
    }
}
