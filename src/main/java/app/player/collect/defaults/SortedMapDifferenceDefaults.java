/*
 * Exposes the four result maps of a Guava SortedMapDifference through static methods, each a plain
 * forward; a null argument throws NullPointerException.
 */
package app.player.collect.defaults;

import com.google.common.collect.SortedMapDifference;

import java.util.Map;

public final class SortedMapDifferenceDefaults {
    /**
     * Holds the keys present on both sides whose values differ, each mapped to its pair of values.
     */
    public static Map entriesDiffering(SortedMapDifference differenceInfo) {
        return differenceInfo.entriesDiffering();
    }

    public static Map entriesInCommon(SortedMapDifference differenceInfo) {
        return differenceInfo.entriesInCommon();
    }

    public static Map entriesOnlyOnLeft(SortedMapDifference differenceInfo) {
        return differenceInfo.entriesOnlyOnLeft();
    }

    public static Map entriesOnlyOnRight(SortedMapDifference differenceInfo) {
        return differenceInfo.entriesOnlyOnRight();
    }
}
