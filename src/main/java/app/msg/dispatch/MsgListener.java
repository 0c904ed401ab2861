/*
 * Callback that receives each JSON message a subscription forwards.
 */
package app.msg.dispatch;

import org.json.JSONObject;

public interface MsgListener {
    public void onNewMsg(JSONObject message);
}
