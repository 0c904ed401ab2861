/*
 * Holds one outgoing command together with its reply callback, id, timeout and retry settings, and
 * is built through RequestBuilder. The builder fills in defaults and takes a fresh id from a
 * counter shared by all builders, so each builder gets a distinct id until the counter wraps.
 * Every field is final except callback, which MessageSender.sendWithRetry replaces with its
 * retrying wrapper.
 */
package else_.import_.do_.else_.message;

import com.wellara.conn.core.uint.UInt16;

import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

/**
 * 封装一个发向对端的指令及相关策略
 */
public class Request {

    /**
     * 指令对应的指令号
     */
    public final UInt16 cmd;
    /**
     * 指令对应的指令体
     */
    public final JSONObject body;
    /**
     * 指令对应的回调, 可能为{@link JsonCallback#EMPTY}
     */
    public volatile JsonCallback callback;
    /**
     * 消息Id, 自动生成且递增
     */
    public final String msgId;
    /**
     * 对应超时的时间, 单位为 sec
     */
    public final int timeoutSec;
    /**
     * 是否开启超时重试机制
     */
    public final boolean retry;
    /**
     * 最大重试次数
     */
    public final int maxRetries;
    /**
     * 重试间隔, 单位为 sec
     */
    public final int retryIntervalSec;


    public static RequestBuilder newBuilder(UInt16 cmd, JSONObject body) {
        return new RequestBuilder(cmd, body);
    }

    public static class RequestBuilder {
        public final UInt16 cmd; //必填
        public final JSONObject body; //必填

        public JsonCallback callback; //可选
        public int timeoutSec; //可选
        /**
         * msgId has no setter, so replacing it means assigning this field directly; an empty value
         * makes MessageSender skip reply matching.
         */
        public String msgId; //可选
        public boolean retry; //可选
        public int maxRetries; //可选
        public int retryIntervalSec; //可选

        /**
         * The defaults give a three-second timeout with retries off. If retry is turned on, there
         * are up to three retries one second apart. The id is taken here, so every builder uses up
         * a number even if build is never called.
         */
        public RequestBuilder(UInt16 cmd, JSONObject body) {
            this.callback = JsonCallback.EMPTY;
            this.timeoutSec = 3;
            this.maxRetries = 3;
            this.retryIntervalSec = 1;
            this.retry = false;
            this.msgId = generateId();

            this.cmd = cmd;
            this.body = body;
        }

        public RequestBuilder setTimeoutSec(int sec) {
            this.timeoutSec = sec;
            return this;
        }

        public RequestBuilder setCallback(JsonCallback callback) {
            this.callback = callback;
            return this;
        }

        public RequestBuilder setRetry(boolean retry) {
            this.retry = retry;
            return this;
        }

        public RequestBuilder setMaxRetries(int maxRetries) {
            this.maxRetries = maxRetries;
            return this;
        }

        public RequestBuilder setRetryIntervalSec(int retryIntervalSec) {
            this.retryIntervalSec = retryIntervalSec;
            return this;
        }

        /**
         * 生成一个唯一的msg id<br>
         */
        public final String generateId() {
            // Ids run conn-msg-0, conn-msg-1 and so on. After Integer.MAX_VALUE the counter wraps
            // to negative values, giving conn-msg--2147483648.
            return IM_CHANNEL_MSG_ID_PREFIX + idSequence.getAndIncrement();
        }

        private static final String IM_CHANNEL_MSG_ID_PREFIX = "conn-msg-";
        // 单调递增
        public static final AtomicInteger idSequence = new AtomicInteger(0);


        /**
         * Values are copied as they stand with no checks here; invalid retry settings are only
         * rejected when sendWithRetry runs.
         */
        public Request build() {
            return new Request(this.cmd, this.body, this.callback, this.msgId,
                    this.timeoutSec, this.retry, this.maxRetries, this.retryIntervalSec);
        }
    }

    public Request(UInt16 cmd, JSONObject body, JsonCallback callback, String msgId, int timeoutSec,
            boolean retry, int maxRetries, int retryIntervalSec) {
        this.body = body;
        this.cmd = cmd;
        this.callback = callback;
        this.msgId = msgId;
        this.timeoutSec = timeoutSec;
        this.retry = retry;
        this.maxRetries = maxRetries;
        this.retryIntervalSec = retryIntervalSec;
    }
}
