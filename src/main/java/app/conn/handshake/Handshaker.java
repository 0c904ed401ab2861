/*
 * Runs the connection's handshake and keeps the session cipher it produces. handshake() builds a
 * request, remembers its nonce, sends it and arms a timeout. A reply routed through onChannelRead
 * either installs an Rc4Cipher from the server's key, after decrypting the reply with that nonce,
 * or schedules a retry through the backoff timer. encrypt and decrypt return data unchanged until
 * a cipher exists. Server codes for an expired RSA key, a server reboot or an expired RC4 key also
 * lead to a new handshake.
 */
package app.conn.handshake;

import android.text.TextUtils;

import conn.client.core.ConnectionManager;
import conn.client.core.channel.ConnectionListener;
import conn.client.core.channel.ProtocolPacket;
import app.msg.codes.OpCodes;
import app.msg.crypto.Rc4;
import app.msg.crypto.Rc4Cipher;
import conn.client.core.channel.timer.BackoffTimer;
import conn.client.core.channel.timer.DelayedRunner;
import conn.client.core.channel.timer.TimeoutEvent;
import app.codec.util.AppUtils;
import app.codec.util.LogFacade;
import app.conn.session.BaseConnection;

import com.wellara.conn.core.crypto.RsaKey;
import com.wellara.conn.core.uint.UInt16;

import java.util.concurrent.TimeUnit;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.util.ReferenceCountUtil;

import org.json.JSONObject;

public class Handshaker implements ConnectionListener {

    public final BaseConnection connection;
    public final UInt16 handshakeCmd;
    public final BackoffTimer retryPolicy = new BackoffTimer(400, 1.5f, 2_000);
    /**
     * One timeout runner, using the configured handshake timeout in milliseconds, is reused for
     * every attempt.
     */
    public final DelayedRunner scheduler = new DelayedRunner(ConnectionManager.getExecutor(), ConnectionManager.getHandshakeTimeout(), TimeUnit.MILLISECONDS);

    /**
     * Reset at each handshake() call, so the reported cost always measures from the latest
     * attempt.
     */
    public volatile long handshakeStartTime = AppUtils.elapsedMillis();
    /**
     * Replaced by each buildRequest; replies are decrypted with the nonce of the most recent
     * request, not the one they answer.
     */
    public volatile String nonce = "";
    public volatile Rc4Cipher cipher;


    public Handshaker(BaseConnection connection, UInt16 handshakeCmd) {
        this.connection = connection;
        this.handshakeCmd = handshakeCmd;
    }


    /**
     * Parses the header JSON, treating an empty header as an empty object, and sets "re-ack" to
     * the string "true". On malformed JSON the error is logged and the header stays as it was.
     */
    public final void addReAck(ProtocolPacket response) {
        try {
            String headerInJson = response.headerInJson;
            JSONObject jsonObject = TextUtils.isEmpty(headerInJson) ? new JSONObject() : new JSONObject(headerInJson);
            jsonObject.put("re-ack", "true");
            response.headerInJson = jsonObject.toString();
        } catch (Exception e) {
            LogFacade.error("Handshake", "添加re-ack发生异常", e);
        }
    }


    public final void onHandshakeResponse(ProtocolPacket response) {
        LogFacade.debug("Handshake", "handshake response: " + response);
        // Backoff and timeout are cleared before the outcome is known, so a reply stops the
        // pending timeout whether it reports success or failure.
        retryPolicy.reset();
        scheduler.cancel();

        if (AppUtils.isReady(response)) {      //握手成功
            applyServerKey(response);
        } else {                               //重新发起握手
            LogFacade.warn("Handshake", "handshake failed, retry: " + response.rescode);
            reHandshake("handshake failed");
        }

        //握手结果事件(成功或失败)
        long cost = AppUtils.elapsedMillis() - handshakeStartTime;
        // Sent after the key is installed or the retry is queued; cost is the milliseconds since
        // the latest handshake() call.
        HandshakeResult event = new HandshakeResult(AppUtils.isReady(response), response.rescode, cost);
        connection.onMessageReceived(event);
    }

    public final void applyServerKey(ProtocolPacket response) {
        // The server body is RC4-decrypted with the nonce this client sent, then parsed as JSON
        // for the session key.
        byte[] decrypted = Rc4.crypt(response.bodyBytes, nonce);
        String json = AppUtils.fromUtf8(decrypted);

        HandshakeResponse handshakeResponse = HandshakeResponse.fromJson(json);
        cipher = new Rc4Cipher(handshakeResponse.key);
    }


    /**
     * 下行数据解密
     */
    public byte[] decrypt(byte[] content) {
        // Reads the volatile field once, so the null check and the call use the same cipher even
        // if a new handshake replaces it meanwhile.
        Rc4Cipher rc4 = cipher;
        if (rc4 != null) {
            return rc4.decrypt(content);
        }
        return content;
    }


    /**
     * 上行数据加密
     */
    public byte[] encrypt(byte[] content) {
        // Same single read as in decrypt, so a concurrent key change cannot split the check from
        // the use.
        Rc4Cipher rc4 = cipher;
        if (rc4 != null) {
            return rc4.encode(content);
        }
        return content;
    }


    public final void reHandshake(String reason) {
        LogFacade.debug("Handshake", "reHandshake for reason: " + reason);
        // Retries go through the backoff timer on the shared executor rather than calling
        // handshake directly.
        retryPolicy.runThrottled(ConnectionManager.getExecutor(), this::handshake);
    }


    public final ProtocolPacket buildRequest() {
        ProtocolPacket request = connection.buildConnectRequest(handshakeCmd);
        addReAck(request);

        HandshakeRequest handshakeRequest = new HandshakeRequest(connection.getLongUid());
        // The nonce is stored before sending, so the reply can be decrypted with the matching
        // value.
        nonce = handshakeRequest.nonce;

        ByteBuf body = Unpooled.buffer();
        try {
            handshakeRequest.writeTo(body);

            int length = body.readableBytes();
            byte[] bodyBytes = new byte[length];
            body.readBytes(bodyBytes);

            request.bodyBytes = bodyBytes;
            // The body length is carried as a UInt16 alongside the bytes.
            request.bodyLength = UInt16.fromInt(length);
        } finally {
            body.release();
            ReferenceCountUtil.safeRelease(body);
        }
        return request;
    }


    @Override
    public void onChannelRead(ProtocolPacket packet) {
        // The command check comes first, so a handshake reply is always handled as one whatever
        // its rescode; packets matching none of the checks are ignored here.
        if (packet.cmd.equals(handshakeCmd)) {
            onHandshakeResponse(packet);
            return;
        }

        if (packet.rescode.equals(OpCodes.rsaKeyExpiredCode)) {
            onRsaKeyExpired(packet);
            return;
        }

        if (packet.rescode.equals(OpCodes.serverRebootCode)) {          //服务器重启导致, 需要重新发起握手
            reHandshake("server reboot");
            return;
        }

        if (packet.rescode.equals(OpCodes.rc4ExpiredCode)) {        //服务器要求客户端重新发起握手
            reHandshake("rc4 expired");
            return;
        }
    }


    @Override
    public void onShutdown() {
        // Stops any pending timeout and resets the backoff once the connection shuts down.
        scheduler.cancel();
        retryPolicy.reset();
    }


    public final void onRsaKeyExpired(ProtocolPacket response) {
        byte[] decrypted = Rc4.crypt(response.bodyBytes, nonce);
        String body = AppUtils.fromUtf8(decrypted);
        LogFacade.warn("Handshake", "rsa key 过期, new key: " + body);

        // The new key is installed before the retry; HandshakeRequest reads the key when it is
        // constructed, so the next request uses it.
        RsaKey rsaKey = RsaKey.fromJson(body);
        ConnectionManager.getRsaManager().setKey(rsaKey);

        reHandshake("rsa key expired");
    }


    public void handshake() {
        handshakeStartTime = AppUtils.elapsedMillis();
        LogFacade.debug("Handshake", "handshake");

        //1. 生成握手请求
        ProtocolPacket request = buildRequest();

        //2. 发送握手请求
        connection.sendRequest(request, new BaseConnection.SendCallback2() {
            @Override
            public void onSuccess() {
                LogFacade.debug("Handshake", "send handshake request success");
            }

            @Override
            public void onFail(int reason, Throwable cause) {
                LogFacade.error("Handshake", "send handshake request fail, code:" + reason, cause);
            }
        });

        //3. 监听超时事件
        scheduler.schedule(() -> {
            // Fires after the scheduler's delay unless onHandshakeResponse or onShutdown cancels
            // it first; a failed send is only logged, so this timeout still reports it.
            TimeoutEvent timeoutEvent = new TimeoutEvent(0, scheduler.getDelayMillis());
            connection.onMessageReceived(timeoutEvent);
        });
    }
}
