/*
 * Pairs one listener with an event-name and message-type filter, where "*" matches any value, and
 * delivers matching entries of a message's "ms" array one at a time.
 */
package app.msg.dispatch;

import android.text.TextUtils;
import android.util.Log;

import app.codec.util.LogFacade;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MsgSubscription {
    public String eventName;
    public String subType;
    public MsgListener listener;

    public MsgSubscription(String eventName, String subType, MsgListener listener) {
        this.eventName = eventName;
        this.subType = subType;
        this.listener = listener;
    }

    /**
     * Both parts must match; TextUtils.equals also treats two nulls as equal.
     */
    public final boolean matches(String eventName, String subType) {
        return (TextUtils.equals(this.eventName, "*") || TextUtils.equals(this.eventName, eventName))
                && (TextUtils.equals(this.subType, "*") || TextUtils.equals(this.subType, subType));
    }

    /**
     * Each matching entry is sent as resp with "ms" replaced by a one-element array, so three
     * entries with two matching give two calls on the same object.
     */
    public void dispatch(String eventName, JSONArray ms, JSONObject resp) {
        if (ms != null && ms.length() >= 1) {
            int len = ms.length();

            for (int i = 0; i < len; ++i) {
                JSONObject msg = ms.optJSONObject(i);
                if (matches(eventName, msg.optString("tp"))) {
                    JSONArray msArr = new JSONArray();
                    msArr.put(msg);

                    try {
                        resp.put("ms", msArr);
                    } catch (JSONException ex) {
                        LogFacade.warn("MsgDispatcher", "更新ms失败 -> " + Log.getStackTraceString(ex));
                    }

                    this.listener.onNewMsg(resp);
                }
            }

        } else if (matches(eventName, "")) {
            listener.onNewMsg(resp);
        }
    }
}
