/*
 * Serialises a ProtocolPacket into a fresh heap buffer in the same field order PacketDecoder
 * reads, followed by the body and, when the mark's high bit is set, a length-prefixed header
 * section. Encoding mutates the packet: an empty body is filled from text and an empty header from
 * headerInJson. bodyLength and headLen are also reset to the real array sizes.
 */
package app.codec;

import android.text.TextUtils;

import app.codec.unsigned.UInt32;
import app.codec.util.AppUtils;
import conn.client.core.channel.ProtocolPacket;
import app.msg.codes.BitMask;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToMessageEncoder;

import com.wellara.conn.core.uint.UInt16;

import java.util.List;

public class PacketEncoder extends MessageToMessageEncoder<ProtocolPacket> implements MessageCodec2 {

    public PacketEncoder() {
        super(ProtocolPacket.class);
    }

    @Override
    public void encode(ChannelHandlerContext ctx, ProtocolPacket msg, List<Object> out) {
        ByteBuf packetBuf = encodePacket(msg);
        out.add(packetBuf);
    }

    public ByteBuf encodePacket(ProtocolPacket msg) {
        // getPacketLength only sets the starting capacity. The buffer grows if the body or header
        // turn out longer.
        final ByteBuf packetBuf = Unpooled.buffer(msg.getPacketLength());
        msg.mark.write(packetBuf);
        msg.version.writeTo(packetBuf);
        msg.basic.write(packetBuf);
        msg.cmd.writeTo(packetBuf);
        msg.seq.writeTo(packetBuf);
        msg.uid.write(packetBuf);
        msg.session.write(packetBuf);
        msg.rescode.writeTo(packetBuf);
        if (AppUtils.isEmpty(msg.bodyBytes) && !TextUtils.isEmpty(msg.text)) {
            msg.bodyBytes = AppUtils.toBytes(msg.text);
        }
        // Taken from the bytes actually written, so the length field always matches the body the
        // decoder will read.
        msg.bodyLength = UInt16.fromInt(msg.bodyBytes.length);
        msg.bodyLength.writeTo(packetBuf);
        packetBuf.writeBytes(msg.bodyBytes);

        //headerInJson
        if (BitMask.isHighBitSetValue(msg.mark.getValue())) {
            if (AppUtils.isEmpty(msg.headerBytes) && !TextUtils.isEmpty(msg.headerInJson)) {
                msg.headerBytes = AppUtils.toBytes(msg.headerInJson);
            }
            msg.headLen = UInt32.of(msg.headerBytes.length);
            msg.headLen.write(packetBuf);
            packetBuf.writeBytes(msg.headerBytes);
        }

        return packetBuf;
    }


}
