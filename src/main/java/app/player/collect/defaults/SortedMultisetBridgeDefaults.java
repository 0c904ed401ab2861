/*
 * Static helper returning a SortedMultisetBridge's element set by calling its elementSet method
 * directly.
 */
package app.player.collect.defaults;

import com.google.common.collect.SortedMultisetBridge;

import java.util.Set;

public final class SortedMultisetBridgeDefaults {
    public static Set elementSet(SortedMultisetBridge sortedMultiSetBridge) {
        return sortedMultiSetBridge.elementSet();
    }
}
