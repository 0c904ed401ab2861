/*
 * Gunzips the body of compressed packets into their text as they pass through the inbound
 * pipeline. channelRead0 forwards the packet after decodeBody in every case: empty body, another
 * command, decoded or failed. On failure the error is logged, a MsgBodyDecodeFailed carrying the
 * exception and packet is reported to the connection, and text keeps its earlier value.
 */
package app.codec;

import app.codec.util.AppUtils;
import app.codec.util.LogFacade;
import app.codec.util.StreamUtil;
import conn.client.core.channel.ProtocolPacket;
import app.conn.session.BaseConnection;
import app.msg.codes.CommandIds;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;

import com.wellara.conn.core.uint.UInt16;

import java.util.Arrays;
import java.util.List;

public class MsgBodyDecoder extends SimpleChannelInboundHandler<ProtocolPacket> implements MessageCodec2 {

    /**
     * Only commands in this list are decompressed, and it holds just the compressed-message id.
     */
    public static final List<UInt16> decodeBodyTypes = Arrays.asList(CommandIds.msgCompressed);

    public final BaseConnection callback;

    public MsgBodyDecoder(BaseConnection callback) {
        super(ProtocolPacket.class);
        this.callback = callback;
    }

    public void decodeBody(ProtocolPacket msg) {
        if (AppUtils.isEmpty(msg.bodyBytes)) {
            return;
        }
        if (!decodeBodyTypes.contains(msg.cmd)) {
            return;
        }

        try {
            msg.text = AppUtils.fromUtf8(StreamUtil.gunzip(msg.bodyBytes));
        } catch (Exception e) {
            LogFacade.error("MsgBodyDecoder", "解压消息体失败: " + msg, e);
            callback.onMessageReceived(new MsgBodyDecodeFailed(e, msg));
        }
    }

    @Override
    public void channelRead0(ChannelHandlerContext ctx, ProtocolPacket msg) {
        decodeBody(msg);
        ctx.fireChannelRead(msg);
    }

    /**
     * Event reported through BaseConnection.onMessageReceived when decompression fails.
     */
    public static class MsgBodyDecodeFailed {
        public final Exception cause;
        public final ProtocolPacket packet;

        public MsgBodyDecodeFailed(Exception cause, ProtocolPacket packet) {
            this.cause = cause;
            this.packet = packet;
        }
    }

}
