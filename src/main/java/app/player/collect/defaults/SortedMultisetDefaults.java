package app.player.collect.defaults;

import com.google.common.collect.SortedMultiset;

import java.util.Set;
import java.util.SortedSet;

public final class SortedMultisetDefaults {
    public static Set elementSet(SortedMultiset sortedMultiSetEXT) {
        return sortedMultiSetEXT.elementSet();
    }

    /**
     * Returns the same elementSet() result as elementSet, typed as SortedSet.
     */
    public static SortedSet sortedElementSet(SortedMultiset sortedMultiSetEXT) {
        return sortedMultiSetEXT.elementSet();
    }
}
