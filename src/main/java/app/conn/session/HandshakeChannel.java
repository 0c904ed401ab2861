/*
 * Adds a handshake-then-login sequence to BaseConnection. When the channel becomes active, it
 * starts the Handshaker. A successful HandshakeResult dispatched as a user event triggers
 * loginHandler.doLogin, and a successful LoginResultEvent is only logged. The Handshaker also
 * supplies the encrypt and decrypt functions for the pipeline handlers added here. The shared
 * message id window backs duplicate handling in both directions. Both handlers are registered
 * after the base listeners, so they are notified last.
 */
package app.conn.session;

import app.codec.MsgBodyDecoder;
import app.codec.MsgDecryptor;
import app.codec.MsgEncryptor;
import app.msg.codes.AckCodes;
import app.msg.codes.CommandIds;
import app.conn.handshake.HandshakeResult;
import app.conn.handshake.Handshaker;
import app.login.LoginResultEvent;
import app.net.conn.core.handler.unique.UniqueInboundHandler;
import app.net.conn.core.handler.unique.UniqueOutboundHandler;
import app.codec.unsigned.UInt64;
import app.codec.util.LogFacade;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelPipeline;

public class HandshakeChannel extends BaseConnection {
    public final Handshaker handshakeHandler;

    public HandshakeChannel(UInt64 longUid) {
        super(longUid, AckCodes.ackCode);
        handshakeHandler = new Handshaker(this, CommandIds.msgHandshake);
        addListener(handshakeHandler);
        addListener(loginHandler);
    }

    @Override
    public void dispatchMessage(Object message) {
        super.dispatchMessage(message);
        // Listeners see the message first through super; login starts only after a successful
        // handshake, so a failed one leaves the channel without login.
        boolean shouldLogin = message instanceof HandshakeResult && ((HandshakeResult) message).success;
        if (shouldLogin) {
            LogFacade.debug("HandshakeConnection", "2. handshake success, start login");
            loginHandler.doLogin();
            return;
        }

        boolean loginSuccess = message instanceof LoginResultEvent && ((LoginResultEvent) message).success;
        if (loginSuccess) {
            LogFacade.debug("HandshakeConnection", "3. login success, prepared for business msg. Oh Ye!");
        }
    }

    @Override
    public void addDecoderHandlers(ChannelPipeline pipeline) {
        // These run after PacketDecoder in the order added: body decoding, then decryption, then
        // duplicate filtering, so duplicates are checked on decrypted messages.
        super.addDecoderHandlers(pipeline);

        //对真实的消息体做解码
        pipeline.addLast("inke-decode-body", new MsgBodyDecoder(this));

        //如果需要，对收到的内容进行解密
        pipeline.addLast("inke-decrypt", new MsgDecryptor(this, handshakeHandler::decrypt));

        //去除重复的消息
        pipeline.addLast("unique-msg", new UniqueInboundHandler(getMsgIdWindow()));
    }

    @Override
    public void addEncoderHandlers(ChannelPipeline pipeline) {
        super.addEncoderHandlers(pipeline);

        // Outbound runs tail to head, so a written packet is encrypted first, then passes the
        // unique outbound handler, then PacketEncoder.
        pipeline.addLast("reliable-support", new UniqueOutboundHandler(getMsgIdWindow()));
        //对即将发出的消息进行加密
        pipeline.addLast("inke-encrypt", new MsgEncryptor(this, handshakeHandler::encrypt));
    }

    @Override
    public void channelActive(ChannelHandlerContext ctx) {
        // Listeners hear of the active channel before the handshake request goes out.
        super.channelActive(ctx);
        LogFacade.debug("HandshakeConnection", "1. channelActive, start handshake");

        handshakeHandler.handshake();
    }
}
