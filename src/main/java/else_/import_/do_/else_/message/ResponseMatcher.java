package else_.import_.do_.else_.message;

import org.json.JSONObject;

/**
 * 用于实现 [向对端发指令，并期望在合适的时间收到相关指令返回] 的语义, <br>
 * 发送时为请求注入一个唯一Id, 期望收到的回应消息携带同一Id.<br>
 */
public interface ResponseMatcher {

    /**
     * `response`是否是`request`所期望收到的回应
     */
    boolean matches(Request request, JSONObject response);

    /**
     * 发送前被调用, 这个场景一般会在`request.body`中注入`id`字段
     */
    void setId(Request request, String id);
}
