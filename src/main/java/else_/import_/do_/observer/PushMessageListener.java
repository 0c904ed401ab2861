/*
 * Observer that receives each dispatched push message as a JSONObject.
 */
package else_.import_.do_.observer;

import java.util.Observer;

import org.json.JSONObject;

public interface PushMessageListener extends Observer {

    /**
     * 新消息
     *
     * @param message 新的数据
     */
    void onNewMsg(JSONObject message);
}
