/*
 * Adapts an Observer update into a push listener call by casting the notified object to a
 * JSONObject.
 */
package else_.import_.do_.observer;

import java.util.Observable;

import org.json.JSONObject;

public final class ObserverUpdateBridge {

    public static void update(final PushMessageListener push, java.util.Observable o, Object msg) {
        push.onNewMsg((JSONObject) msg);
    }
}
