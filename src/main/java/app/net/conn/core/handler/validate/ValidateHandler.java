/*
 * Runs the challenge and answer in a fixed order: onChannelRead spots the challenge, sendResponse
 * parses its text with parseValidateMessage, and buildResponse adds the client's uid and a
 * signature from ConnectionManager.signRequest. The reply then goes out through the client. Parse,
 * build and send all sit inside one try in sendResponse, so any exception on that path is logged
 * there and does not leave onChannelRead.
 */
package app.net.conn.core.handler.validate;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.concurrent.atomic.AtomicReference;

import conn.client.core.ConnectionManager;
import conn.client.core.channel.ConnectionListener;
import conn.client.core.channel.ConnectionListeners;
import conn.client.core.channel.ProtocolPacket;
import app.msg.codes.CommandIds;
import app.net.endpoint.Endpoint;
import app.codec.util.AppUtils;
import app.codec.util.LogFacade;
import app.conn.session.BaseConnection;

/**
 * Answers the server's identity check. A msgValidateChallenge packet is parsed as a challenge and answered
 * with uid and signature under CommandIds.msgValidateAnswer, the same id the result arrives with; that
 * result is only logged. All other callbacks are forwarded to ConnectionListeners.
 */
public class ValidateHandler implements ConnectionListener
{
    public final BaseConnection client;

    public ValidateHandler(BaseConnection client)
    {
        this.client = client;
    }

    public final JSONObject buildResponse(ValidateMessage validateMessage) throws JSONException
    {
        JSONObject object = new JSONObject();
        // The uid is read when the challenge arrives, so the answer carries the client's uid at
        // that moment.
        object.put("uid", client.getLongUid().value);

        // The whole parsed challenge is passed to signRequest, so each answer depends on the
        // challenge it replies to.
        object.put("sign", ConnectionManager.signRequest(validateMessage));

        return object;
    }

    public final ValidateMessage parseValidateMessage(ProtocolPacket message)
    {
        // The text may hold several JSON messages; compareAndSet from null keeps the first
        // non-null result of fromJson and ignores later ones, and the AtomicReference serves as a
        // holder the lambda can write to.
        AtomicReference<ValidateMessage> parsed = new AtomicReference<>(null);
        AppUtils.parseJsonMessages(message.text, j -> parsed.compareAndSet(null, ValidateMessage.fromJson(j)));
        ValidateMessage validateMessage = parsed.get();
        // When no challenge could be parsed, the check is given false here, and the outcome lands
        // in sendResponse's catch, so no answer is sent.
        AppUtils.requireStateMessage(validateMessage != null, "解析crypto失败");
        return validateMessage;
    }

    public final void sendResponse(ProtocolPacket message)
    {
        try {
            final ValidateMessage validateMessage = parseValidateMessage(message);
            JSONObject param = buildResponse(validateMessage);
            // The callback only logs, so a failed send is not retried and the challenge is left
            // unanswered.
            client.sendMessage(CommandIds.msgValidateAnswer, param, new BaseConnection.SendCallback2()
            {
                @Override
                public void onFail(int reason, Throwable cause)
                {
                    LogFacade.error("Validate", "身份验证回执消息发送失败:" + reason, cause);
                }

                @Override
                public void onSuccess()
                {
                    LogFacade.debug("Validate", "身份验证回执消息发送成功");
                }
            });
        }
        catch (Exception e) {
            LogFacade.error("Validate", "responseValidate", e);
        }
    }

    @Override
    public void onChannelRead(ProtocolPacket msg)
    {
        // The constant is the receiver of equals, so a packet with a null cmd matches neither
        // branch and is ignored.
        if (CommandIds.msgValidateChallenge.equals(msg.cmd)) {
            LogFacade.debug("Validate", "服务端发起身份验证");
            sendResponse(msg);
        }
        else if (CommandIds.msgValidateAnswer.equals(msg.cmd)) {
            LogFacade.debug("Validate", "接收到服务器身份验证结果: " + msg);
        }
    }

    @Override
    public void onExceptionCaught(Throwable cause)
    {
        ConnectionListeners.onExceptionCaught(this, cause);
    }

    @Override
    public void onChannelInActive()
    {
        ConnectionListeners.onChannelInActive(this);
    }

    @Override
    public void onConnectStart()
    {
        ConnectionListeners.onConnectStart(this);
    }

    @Override
    public void onShutdown()
    {
        ConnectionListeners.onShutdown(this);
    }

    @Override
    public void onUserEvent(Object evt)
    {
        ConnectionListeners.onUserEvent(this, evt);
    }

    @Override
    public void onChannelActive()
    {
        ConnectionListeners.onChannelActive(this);
    }

    @Override
    public void onConnectCanceled(Endpoint ipAddressPort, long usedTimeMillis)
    {
        ConnectionListeners.onConnectCanceled(this, ipAddressPort, usedTimeMillis);
    }

    @Override
    public void onConnectFailed(Throwable throwable, long usedTimeMillis)
    {
        ConnectionListeners.onConnectFailed(this, throwable, usedTimeMillis);
    }

    @Override
    public void onConnectSuccess(Endpoint ipAddressPort, long usedTimeMillis)
    {
        ConnectionListeners.onConnectSuccess(this, ipAddressPort, usedTimeMillis);
    }

}
