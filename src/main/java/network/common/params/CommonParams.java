package network.common.params;

import com.quavatro.cyvozo.atom.AtomManager;

import java.util.Map;

/**
 * The common query parameters of the app's own requests: the atom parameters at this moment.
 */
public class CommonParams {

    public static Map<String, String> create() {
        return AtomManager.getInstance().getAtomModel().toMap();
    }
}
