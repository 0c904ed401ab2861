package else_.import_.do_.else_.message;

import org.json.JSONObject;

public interface JsonCallback {

    /**
     * 空实现
     */
    JsonCallback EMPTY = new JsonCallback() {
        // Both methods do nothing, so a request built without setCallback can still succeed or
        // fail without null checks.
        public void onSuccess(JSONObject resBody) {
        }

        public void onFail(int reason, Throwable e) {
        }
    };

    /**
     * 成功, 返回msg的payload
     * @param resBody
     */
    void onSuccess(JSONObject resBody);

    /**
     * 失败<br>
     * -1 : 未连接<br>
     * -2 : 发送Msg失败,参见cause<br>
     * -3 : 接收消息过程中未发生异常, 但却未收到预期的消息<br>
     * @param reason 错误码
     * @param cause 错误原因
     */
    void onFail(int reason, Throwable cause);
}
