/*
 * Static helper returning a FilteredSetMultimap's unfiltered multimap by calling unfiltered_2 on
 * the given instance.
 */
package app.player.collect.defaults;

import com.google.common.collect.FilteredSetMultimap;
import com.google.common.collect.Multimap;

public final class FilteredSetMultimapDefaults {
    public static Multimap unfiltered(FilteredSetMultimap filteredSetMultiMap) {
        return filteredSetMultiMap.unfiltered_2();
    }
}
