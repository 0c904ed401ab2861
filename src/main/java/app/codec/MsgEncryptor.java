package app.codec;

import android.text.TextUtils;

import app.codec.util.AppUtils;
import app.codec.util.LogFacade;
import conn.client.core.channel.ProtocolPacket;
import app.conn.session.BaseConnection;
import app.msg.codes.CommandIds;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelOutboundHandlerAdapter;
import io.netty.channel.ChannelPromise;
import java.util.function.Function;

import com.wellara.conn.core.uint.UInt16;

import java.util.Arrays;
import java.util.List;

/**
 * Encrypts outgoing packet bodies in place, replacing bodyBytes with the cipher output.
 */
public class MsgEncryptor extends ChannelOutboundHandlerAdapter implements MessageCodec2 {

    public static final List<UInt16> skipEncryptTypes = Arrays.asList(CommandIds.msgHandshake,
            CommandIds.msgAlias, CommandIds.msgNoEncrypt);

    public final BaseConnection callback;
    public final Function<byte[], byte[]> cipher;

    public MsgEncryptor(BaseConnection callback, Function<byte[], byte[]> cipher) {
        this.callback = callback;
        this.cipher = cipher;
    }

    public final void encrypt(ProtocolPacket msg) {
        // The skip list differs from MsgDecryptor's: msgNoEncrypt is skipped here, but
        // msgCompressed is not.
        if (skipEncryptTypes.contains(msg.cmd)) {
            return;
        }
        // Text-only packets are turned into bytes first so their body gets encrypted.
        // PacketEncoder then sees non-empty bodyBytes and does not re-encode the text.
        if (AppUtils.isEmpty(msg.bodyBytes) && !TextUtils.isEmpty(msg.text)) {
            msg.bodyBytes = AppUtils.toBytes(msg.text);
        }
        if (AppUtils.isEmpty(msg.bodyBytes)) {
            return;
        }
        try {
            msg.bodyBytes = cipher.apply(msg.bodyBytes);
        } catch (Exception e) {
            LogFacade.error("MsgEncrypt", "encrypt", e);
            callback.onMessageReceived(new EncryptFailed(e, msg));
        }
    }

    @Override
    public void write(ChannelHandlerContext ctx, Object msg, ChannelPromise out) throws Exception {
        // Messages that are not ProtocolPacket pass through unchanged.
        if (msg instanceof ProtocolPacket) {
            encrypt((ProtocolPacket) msg);
        }
        super.write(ctx, msg, out);
    }

    public static class EncryptFailed {
        public EncryptFailed(Throwable e, ProtocolPacket packet) {
        }
    }

}
