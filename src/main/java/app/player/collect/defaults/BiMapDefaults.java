package app.player.collect.defaults;

import com.google.common.collect.BiMap;

import java.util.Collection;

public final class BiMapDefaults {
    /**
     * Forwards to BiMap.values(); a null biMap throws NullPointerException.
     */
    public static Collection values(BiMap biMap) {
        return biMap.values();
    }
}
