package app.player.collect.defaults;

import com.google.common.collect.ListMultimap;
import com.google.errorprone.annotations.CanIgnoreReturnValue;

import java.util.Collection;

/**
 * Each method forwards to the multimap's own method. The results of replaceValues and removeAll may be
 * ignored, as their annotations state.
 */
public final class ListMultimapDefaults {
    public static Collection get(ListMultimap listMultiMapEXT, Object obj) {
        return listMultiMapEXT.get(obj);
    }

    @CanIgnoreReturnValue
    public static Collection replaceValues(ListMultimap listMultiMapEXT, Object obj, Iterable iterable) {
        return listMultiMapEXT.replaceValues(obj, iterable);
    }

    @CanIgnoreReturnValue
    public static Collection removeAll(ListMultimap listMultiMapEXT, Object obj) {
        return listMultiMapEXT.removeAll(obj);
    }
}
