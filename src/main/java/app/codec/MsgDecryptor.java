/*
 * Decrypts packet bodies with the supplied cipher, stores the UTF-8 result as the packet's text,
 * and then forwards the packet down the pipeline in every case. Handshake, compressed and alias
 * commands, and empty bodies, pass through untouched, so compressed bodies are left for the gunzip
 * step. A cipher or decoding error is logged and reported to the connection as a DecryptFailed
 * event instead of stopping the packet.
 */
package app.codec;

import app.codec.util.AppUtils;
import app.codec.util.LogFacade;
import conn.client.core.channel.ProtocolPacket;
import app.conn.session.BaseConnection;
import app.msg.codes.CommandIds;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;
import java.util.function.Function;

import com.wellara.conn.core.uint.UInt16;

import java.util.Arrays;
import java.util.List;

public class MsgDecryptor extends SimpleChannelInboundHandler<ProtocolPacket> implements MessageCodec2 {

    public static final List<UInt16> skipDecryptTypes = Arrays.asList(CommandIds.msgHandshake,
            CommandIds.msgCompressed, CommandIds.msgAlias);

    public final BaseConnection callback;
    /**
     * Maps encrypted body bytes to plain bytes. Any exception it throws is caught in decrypt.
     */
    public final Function<byte[], byte[]> cipher;

    public MsgDecryptor(BaseConnection callback, Function<byte[], byte[]> cipher) {
        super(ProtocolPacket.class);
        this.callback = callback;
        this.cipher = cipher;
    }

    public final void decrypt(ProtocolPacket msg) {
        if (skipDecryptTypes.contains(msg.cmd)) {
            return;
        }
        if (AppUtils.isEmpty(msg.bodyBytes)) {
            return;
        }
        try {
            msg.text = AppUtils.fromUtf8(cipher.apply(msg.bodyBytes));
        } catch (Exception e) {
            LogFacade.error("MsgDecrypt", "decrypt failed", e);
            callback.onMessageReceived(new DecryptFailed(e, msg));
        }
    }

    @Override
    public void channelRead0(ChannelHandlerContext ctx, ProtocolPacket msg) {
        decrypt(msg);
        ctx.fireChannelRead(msg);
    }

    public static class DecryptFailed {
        public final Throwable cause;
        public final ProtocolPacket packet;

        public DecryptFailed(Throwable cause, ProtocolPacket packet) {
            this.cause = cause;
            this.packet = packet;
        }
    }

}
