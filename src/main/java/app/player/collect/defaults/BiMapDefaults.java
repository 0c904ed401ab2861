/*
 * Static helper that answers a BiMap's values by calling its values_2 method.
 */
package app.player.collect.defaults;

import com.google.common.collect.BiMap;

import java.util.Collection;

public final class BiMapDefaults {
    public static Collection values(BiMap biMap) {
        return biMap.values_2();
    }
}
