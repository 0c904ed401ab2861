/*
 * Cuts an inbound byte stream into whole frames sized by a length field at a fixed offset, with an
 * optional second length-prefixed section when the first byte's high bit is set. decodeFrame only
 * peeks with absolute reads and returns null until every byte of the frame is buffered, and decode
 * passes each non-null result on. Subclasses fix the layout through the constructor and may
 * override decodeFrame to parse the raw frame.
 */
package app.codec;

import app.msg.codes.BitMask;
import io.netty.buffer.ByteBuf;
import io.netty.handler.codec.ByteToMessageDecoder;
import io.netty.channel.ChannelHandlerContext;

import io.netty.handler.codec.CorruptedFrameException;
import io.netty.handler.codec.DecoderException;

import java.nio.ByteOrder;
import java.util.List;

public abstract class FrameDecoder extends ByteToMessageDecoder {

    public final ByteOrder byteOrder;
    public final int lengthFieldOffset;
    public final int lengthFieldLength;
    /**
     * Width of the second length field, which is read right after the base frame and only for
     * flagged frames.
     */
    public final int extraLengthFieldLength;

    public FrameDecoder(ByteOrder byteOrder,
                        int lengthFieldOffset, int lengthFieldLength, int extraLengthFieldLength) {
        this.byteOrder = byteOrder;
        this.lengthFieldOffset = lengthFieldOffset;
        this.lengthFieldLength = lengthFieldLength;
        this.extraLengthFieldLength = extraLengthFieldLength;
    }

    @Override
    public void decode(ChannelHandlerContext ctx, ByteBuf input, List<Object> out) throws Exception {
        Object message = decodeFrame(ctx, input);
        if (message != null) {
            out.add(message);
        }
    }

    public Object decodeFrame(ChannelHandlerContext ctx, ByteBuf input) throws Exception {
        // One byte is needed to peek at the high-bit flag.
        if (input.readableBytes() < 1) {
            return null;
        }

        boolean hasExtraLengthField = hasExtendedHeader(input);

        int lengthFieldEndOffset = lengthFieldOffset + lengthFieldLength;
        if (input.readableBytes() < lengthFieldEndOffset) {
            return null;
        }

        int lengthFieldIdx = input.readerIndex() + lengthFieldOffset;
        int lengthField = readLengthField(input, lengthFieldIdx, lengthFieldLength);
        // With offset 18 and width 2, a field value of 10 gives a 30-byte base frame.
        int frameLength = lengthFieldEndOffset + lengthField;

        if (hasExtraLengthField) {
            // The extra field starts where the base frame ends. Continuing the example, a 4-byte
            // field holding 5 makes the frame 30 + 4 + 5 = 39 bytes.
            int extraLengthFieldEndIdx = frameLength + extraLengthFieldLength;
            if (input.readableBytes() < extraLengthFieldEndIdx) {
                return null;
            }

            int extraLengthFieldOffset = frameLength;
            int extraLengthFieldIdx = input.readerIndex() + extraLengthFieldOffset;
            int extraLengthField = readLengthField(input,
                    extraLengthFieldIdx, extraLengthFieldLength);
            // Summed as a long so it cannot wrap. On overflow the readable bytes are discarded so
            // the same bad header is not parsed again.
            long extraFrameLength = (long) extraLengthFieldEndIdx + extraLengthField;
            if (extraFrameLength > Integer.MAX_VALUE) {
                input.skipBytes(input.readableBytes());
                throw new CorruptedFrameException(
                        "too long frame: " + extraFrameLength + ", exceed" + Integer.MAX_VALUE);
            }
            frameLength = (int) extraFrameLength;
        }

        if (input.readableBytes() < frameLength) {
            return null;

        }

        int frameReaderIdx = input.readerIndex();
        // The reader index has not moved yet, so it still marks the frame start. The retained
        // slice shares memory with input, and the caller must release it.
        ByteBuf frame = input.retainedSlice(frameReaderIdx, frameLength);
        // Skipping past the frame lets the next call begin at the following one.
        input.readerIndex(frameReaderIdx + frameLength);
        return frame;
    }


    // The high bit of the first byte marks a frame with an extra length-prefixed section.
    public final boolean hasExtendedHeader(ByteBuf buf) {
        return BitMask.isHighBitSet(buf.getByte(buf.readerIndex()));
    }

    /**
     * Reads a field that is length bytes wide at an absolute offset, in the configured byte order,
     * without moving the reader index. Widths 1 to 4 are read unsigned, and any width other than
     * 1, 2, 3, 4 or 8 throws.
     */
    public final int readLengthField(ByteBuf buffer, int offset, int length) {
        long value;
        ByteBuf actualLenBuf = buffer.order(byteOrder);
        switch (length) {
            case 1:
                value = actualLenBuf.getUnsignedByte(offset);
                break;
            case 2:
                value = actualLenBuf.getUnsignedShort(offset);
                break;
            case 3:
                value = actualLenBuf.getUnsignedMedium(offset);
                break;
            case 4:
                value = actualLenBuf.getUnsignedInt(offset);
                break;
            case 8:
                value = actualLenBuf.getLong(offset);
                break;
            default:
                throw new DecoderException(
                        "unsupported lengthFieldLength: " + lengthFieldLength
                                + " (expected: 1, 2, 3, 4, or 8)");
        }

        if (value > Integer.MAX_VALUE) {
            throw new CorruptedFrameException(
                    "too long len: " + value + ", exceed" + Integer.MAX_VALUE);
        }
        return (int) value;
    }

}
