/*
 * Static helpers that route get, replaceValues and removeAll on a ListMultimap to its get_2,
 * replaceValues_2 and removeAll_2 methods. The key and values pass through unchanged, and each
 * result comes back typed as Collection.
 */
package app.player.collect.defaults;

import com.google.common.collect.ListMultimap;
import com.google.errorprone.annotations.CanIgnoreReturnValue;

import java.util.Collection;

public final class ListMultimapDefaults {
    public static Collection get(ListMultimap listMultiMapEXT, Object obj) {
        return listMultiMapEXT.get_2(obj);
    }

    @CanIgnoreReturnValue
    public static Collection replaceValues(ListMultimap listMultiMapEXT, Object obj, Iterable iterable) {
        return listMultiMapEXT.replaceValues_2(obj, iterable);
    }

    @CanIgnoreReturnValue
    public static Collection removeAll(ListMultimap listMultiMapEXT, Object obj) {
        return listMultiMapEXT.removeAll_2(obj);
    }
}
