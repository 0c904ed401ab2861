package app.player.collect.defaults;

import com.google.common.collect.SetMultimap;
import com.google.errorprone.annotations.CanIgnoreReturnValue;

import java.util.Collection;

/**
 * Each method forwards to the matching method on the given multimap; this class adds no copy or
 * wrapper.
 */
public final class SetMultimapDefaults {
    public static Collection entries(SetMultimap setMultiMapEXT) {
        return setMultiMapEXT.entries();
    }

    public static Collection get(SetMultimap setMultiMapEXT, Object obj) {
        return setMultiMapEXT.get(obj);
    }

    /**
     * The replaced values are returned, and callers may drop them.
     */
    @CanIgnoreReturnValue
    public static Collection replaceValues(SetMultimap setMultiMapEXT, Object obj, Iterable iterable) {
        return setMultiMapEXT.replaceValues(obj, iterable);
    }

    @CanIgnoreReturnValue
    public static Collection removeAll(SetMultimap setMultiMapEXT, Object obj) {
        return setMultiMapEXT.removeAll(obj);
    }
}
