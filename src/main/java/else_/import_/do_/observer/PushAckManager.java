/*
 * Handles push packets arriving on a connection and acknowledges the ones that ask for it.
 * Messages needing no acknowledgement go straight to PushEventBus. Messages flagged for
 * acknowledgement are parked in ackTaskMap by task id, and an ACK listing those ids is sent
 * through pushSender. Each parked message is dispatched only when a pushAckResponse naming its id
 * comes back. setPushSender must be called before an ACK-requiring packet or an ACK response
 * arrives, since both paths use pushSender, and a new connection attempt discards every parked
 * message.
 */
package else_.import_.do_.observer;

import android.text.TextUtils;

import conn.client.core.channel.ConnectionListener;
import conn.client.core.channel.ProtocolPacket;

import app.msg.codes.CommandIds;
import com.wellara.conn.core.uint.UInt16;
import app.msg.codes.FlagSet;
import app.codec.util.AppUtils;
import app.codec.util.LogFacade;
import app.conn.session.BaseConnection;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushAckManager implements ConnectionListener {

    /**
     * Callbacks reporting the ACK cycle: arrival of messages needing ACK, the outcome of sending
     * the ACK, and the server's ACK response.
     */
    public interface AckStatusListener {

        /**
         * 调用ACK接口收到push的服务器回复
         *
         * @param handlerId eventHandler的唯一id
         * @param taskIds   推送消息的taskId集合
         */
        void onRevAckResult(long handlerId, List<String> taskIds);

        /**
         * 发送ACK消息给服务器的回调
         *
         * @param handlerId eventHandler的唯一id
         * @param taskIds   推送消息的taskId集合
         * @param code      返回码  0:成功   1:失败
         * @param cause     失败的原因
         */
        void onSendSynResult(long handlerId, List<String> taskIds, int code, Throwable cause);

        /**
         * 收到一个push消息
         *
         * @param handlerId eventHandler的唯一id
         * @param taskIds   需要ACK的推送消息taskId集合
         */
        void onPushArrive(long handlerId, List<String> taskIds);
    }

    /**
     * Messages waiting for the server's ACK response, keyed by task id. It is written from the
     * read path, the send-failure callback and onConnectStart.
     */
    public Map<String, JSONObject> ackTaskMap = new ConcurrentHashMap<>();
    public BaseConnection pushSender;
    /**
     * Optional: every callback site checks for null, and volatile makes a listener set from
     * another thread visible here.
     */
    public volatile AckStatusListener ackListener;

    public static PushAckManager instance = new PushAckManager();

    public static PushAckManager getInstance() {
        return instance;
    }

    public PushAckManager setPushSender(BaseConnection sender) {
        this.pushSender = sender;
        return this;
    }

    @Override
    public void onChannelRead(ProtocolPacket protocolMessage) {
        UInt16 cmd = protocolMessage.cmd;

        //推送消息
        if (CommandIds.pushMessage.equals(cmd)) {
            LogFacade.info("Push", "收到推送消息~");
            //无ack的消息
            if (!FlagSet.flagOn.equals(protocolMessage.basic)) {
                AppUtils.parseJsonMessages(protocolMessage.text, json -> PushEventBus.getInstance().dispatch(json));
                return;
            }
            // Task ids to acknowledge from this packet, in arrival order. A repeated id appears
            // twice here, while ackTaskMap keeps only the later message.
            List<String> needAckList = new ArrayList<>();

            //ack的消息
            AppUtils.parseJsonMessages(protocolMessage.text, json -> {

                boolean needAck = json.optBoolean("needack", false);

                if (!needAck) {
                    PushEventBus.getInstance().dispatch(json);
                    return;
                }

                // A message with needack true but an empty or missing taskid is neither dispatched
                // nor stored, so it is dropped.
                String taskId = json.optString("taskid");
                if (!TextUtils.isEmpty(taskId)) {
                    needAckList.add(taskId);
                    ackTaskMap.put(taskId, json);
                }
            });

            if (!needAckList.isEmpty()) {
                LogFacade.info("Push", "needAckList = " + needAckList.toString());

                if (ackListener != null) {
                    // The handlerId passed to every listener call is the sender's uid value.
                    ackListener.onPushArrive(pushSender.getLongUid().value, needAckList);
                }

                //ack的消息
                String ackJson = buildAckJson(needAckList);

                //发送ACK的协议
                ProtocolPacket sendPacket = pushSender.buildConnectRequest(CommandIds.pushAck);
                // The ACK reuses the incoming packet's JSON header. Its body is buildAckJson's
                // output: for example, ids a and b become [{"taskid":"a"},{"taskid":"b"}] passed
                // through buildBusPayload.
                sendPacket.basic = FlagSet.flagOn;
                sendPacket.headerInJson = protocolMessage.headerInJson;
                sendPacket.bodyBytes = AppUtils.toBytes(ackJson);

                pushSender.sendRequest(sendPacket, new BaseConnection.SendCallback2() {
                    @Override
                    public void onSuccess() {
                        LogFacade.debug("Push", "推送ACK消息发送完成");
                        if (ackListener != null) {
                            ackListener.onSendSynResult(pushSender.getLongUid().value, needAckList, 0, null);
                        }
                    }

                    @Override
                    public void onFail(int errorCode, Throwable t) {
                        LogFacade.error("Push", "推送ACK消息发送失败，code: " + errorCode, t);
                        // On a failed send the parked messages are removed, so those pushes are
                        // never dispatched by this class.
                        for (String taskId : needAckList) {
                            ackTaskMap.remove(taskId);
                        }
                        if (ackListener != null) {
                            ackListener.onSendSynResult(pushSender.getLongUid().value, needAckList, 1, t);
                        }
                    }
                });
            }
        } else if (CommandIds.pushAckResponse.equals(cmd)) {
            // Collects every id named in the response, including ones that were never parked, and
            // reports them all to the listener.
            List<String> taskList = new ArrayList<>();
            //解析消息
            AppUtils.parseJsonMessages(protocolMessage.text, json -> {
                String taskId = json.optString("taskid");
                if (!TextUtils.isEmpty(taskId)) {
                    taskList.add(taskId);
                    // Removing the entry means a second response for the same id finds nothing and
                    // dispatches nothing.
                    if (ackTaskMap.containsKey(taskId)) {
                        JSONObject message = ackTaskMap.remove(taskId);
                        PushEventBus.getInstance().dispatch(message);
                    }
                }
            });

            LogFacade.info("Push", "收到推送ACK响应，taskList = " + taskList.toString());
            if (ackListener != null) {
                ackListener.onRevAckResult(pushSender.getLongUid().value, taskList);
            }
        }
    }

    @Override
    public void onConnectStart() {
        // Discards every parked message, so a response for any of them arriving after this
        // dispatches nothing.
        ackTaskMap.clear();
    }

    public void setOnPushAckStatusChangedListener(AckStatusListener listener) {
        this.ackListener = listener;
    }

    public final String buildAckJson(Iterable<String> uriList) {

        JSONArray array = new JSONArray();
        for (String uri : uriList) {
            try {
                JSONObject json = new JSONObject();
                json.put("taskid", uri);
                array.put(json);
            } catch (JSONException e) {
                // The key is a non-null constant, so put does not raise JSONException here; the
                // catch only satisfies the checked exception.
                throw new RuntimeException("impossible", e);
            }
        }

        return pushSender.buildBusPayload(array);
    }

}
