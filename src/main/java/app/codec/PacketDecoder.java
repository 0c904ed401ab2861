/*
 * Turns each frame cut by FrameDecoder into a ProtocolPacket by reading the fixed header fields,
 * the body and, for flagged frames, a JSON header section. The retained frame slice is released in
 * a finally block whether parsing succeeds or throws. Body and header are copied into fresh arrays
 * first, so they outlive that release. Packets are validated only when strict parsing is enabled.
 */
package app.codec;

import app.codec.unsigned.UInt32;
import app.codec.unsigned.UInt8;
import app.codec.util.AppUtils;
import conn.client.core.ConnectionManager;
import conn.client.core.channel.ProtocolPacket;
import app.msg.codes.BitMask;
import io.netty.util.ReferenceCountUtil;
import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;

import com.wellara.conn.core.uint.UInt16;

import java.io.IOException;
import java.nio.ByteOrder;

public class PacketDecoder extends FrameDecoder implements MessageCodec2 {

    public PacketDecoder() {
        // The fields read before bodyLength in decodePacket must span 18 bytes so the 2-byte
        // length field lines up with bodyLength. Likewise the 4-byte extra field must line up with
        // headLen.
        super(ByteOrder.BIG_ENDIAN, 18, 2, 4);
    }

    @Override
    public ProtocolPacket decodeFrame(ChannelHandlerContext ctx, ByteBuf input) throws Exception {

        ByteBuf packetBuf = (ByteBuf) super.decodeFrame(ctx, input);

        if (packetBuf == null) {
            return null;
        }
        ProtocolPacket message;
        try {
            message = decodePacket(packetBuf);
        } finally {
            ReferenceCountUtil.release(packetBuf);
        }

        if (ConnectionManager.isStrictParsing()) {
            message.validate();
        }

        return message;
    }

    public final ProtocolPacket decodePacket(ByteBuf packetBuf) throws IOException {
        ProtocolPacket message = new ProtocolPacket();
        message.mark = UInt8.read(packetBuf);
        message.version = UInt16.readFrom(packetBuf);
        message.basic = UInt8.read(packetBuf);
        message.cmd = UInt16.readFrom(packetBuf);
        message.seq = UInt16.readFrom(packetBuf);
        message.uid = UInt32.read(packetBuf);
        message.session = UInt32.read(packetBuf);
        message.rescode = UInt16.readFrom(packetBuf);
        message.bodyLength = UInt16.readFrom(packetBuf);

        byte[] bodyBytes = new byte[message.bodyLength.toUnsignedInt()];
        packetBuf.readBytes(bodyBytes);
        message.bodyBytes = bodyBytes;

        //消息头解析
        if (BitMask.isHighBitSetValue(message.mark.getValue())) {
            message.headLen = UInt32.read(packetBuf);
            ByteBuf hbf = packetBuf.slice(packetBuf.readerIndex(), message.headLen.value);
            byte[] headerBytes = new byte[hbf.readableBytes()];
            hbf.readBytes(headerBytes);
            message.headerBytes = headerBytes;
            message.headerInJson = AppUtils.fromUtf8(headerBytes);
        }
        return message;
    }

}
