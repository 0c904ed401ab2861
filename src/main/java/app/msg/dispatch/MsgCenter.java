/*
 * A single shared registry that fans parsed JSON messages out to listener subscriptions.
 * dispatchFiltered splits a packet's text into JSON objects, passes each through a checker, and
 * dispatch hands the event name from "b"."ev" together with the "ms" array to every subscription
 * in registration order. The copy-on-write list lets subscribers be added or removed while a
 * dispatch is iterating.
 */
package app.msg.dispatch;

import conn.client.core.channel.ProtocolPacket;
import app.codec.util.AppUtils;
import app.codec.util.LogFacade;
import java.util.function.Predicate;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 消息中心
 */
public class MsgCenter {

    public static final MsgCenter instance = new MsgCenter();

    public List<MsgSubscription> subscriptions = new CopyOnWriteArrayList<>();

    public static MsgCenter getInstance() {
        return instance;
    }

    /**
     * Gives "" when there is no "b" object, which only "*" or empty event-name subscriptions
     * match.
     */
    public static String getEventName(JSONObject jMsg) {
        JSONObject body = jMsg.optJSONObject("b");
        return body == null ? "" : body.optString("ev");
    }

    public void subscribe(String eventName, String subType, MsgListener listener) {
        subscriptions.add(new MsgSubscription(eventName, subType, listener));
    }

    public final void dispatch(JSONObject jMsg) {
        String eventName = getEventName(jMsg);
        // Read once before the loop because each matching subscription overwrites "ms" in the same
        // object, so later subscriptions still see the full array.
        JSONArray ms = jMsg.optJSONArray("ms");

        for (MsgSubscription subscription : this.subscriptions) {
            subscription.dispatch(eventName, ms, jMsg);
        }

    }

    /**
     * Compares listeners by identity and removes every subscription of that listener; the
     * copy-on-write iterator works on a snapshot, so removal mid-loop is allowed.
     */
    public void unsubscribe(MsgListener listener) {
        for (MsgSubscription subscription : this.subscriptions) {
            if (subscription.listener == listener) {
                this.subscriptions.remove(subscription);
            }
        }

    }

    /**
     * Messages rejected by the checker are only logged, never dispatched.
     */
    public final void dispatchFiltered(ProtocolPacket msg, Predicate<JSONObject> checker) {
        AppUtils.parseJsonMessages(msg.text, content -> {
            if (checker.test(content)) {
                dispatch(content);
            } else {
                LogFacade.debug("MsgCenter", "发现gid不一致的消息");
            }
        });
    }
}
