/*
 * Mutable in-memory form of one protocol packet: unsigned header fields, body and header byte
 * arrays, and decoded text. getPacketLength derives the size from the declared lengths, and
 * validate checks the arrays against them.
 */
package conn.client.core.channel;

import com.wellara.conn.core.uint.UInt16;

import app.msg.codes.AckCodes;
import app.msg.codes.BitMask;
import app.msg.codes.FlagSet;
import app.codec.unsigned.UInt32;
import app.codec.unsigned.UInt8;
import app.codec.util.AppUtils;

import java.nio.charset.Charset;

public final class ProtocolPacket {
    public static final Charset UTF8_CHARSET = Charset.forName("UTF-8");
    public static final byte[] EMPTY_BYTES = {};

    public UInt8 mark = BitMask.highBitSet;
    public UInt16 version = AckCodes.ackCode;
    public UInt8 basic = FlagSet.flagOff;
    /**
     * cmd, seq, uid and session start as null and must be set by the caller; until then toString
     * prints them as null.
     */
    public UInt16 cmd = null;
    public UInt16 seq = null;
    public UInt32 uid = null;
    public UInt32 session = null;
    public UInt16 rescode = UInt16.fromInt(0);
    public UInt16 bodyLength = UInt16.fromInt(0);
    public byte[] bodyBytes = EMPTY_BYTES;
    public UInt32 headLen = UInt32.of(0L);
    public byte[] headerBytes = EMPTY_BYTES;
    public String text = "";
    public String headerInJson = "";

    public ProtocolPacket() {
    }

    /**
     * Adds a fixed 24 to the declared body and header lengths, not to the array sizes; bodyLength
     * 10 and headLen 6 give 40.
     */
    public int getPacketLength() {
        return 24 + bodyLength.toUnsignedInt() + headLen.value;
    }

    public void validate() {
        AppUtils.requireState(bodyLength.toUnsignedInt() >= 0);
        // Declared lengths must equal the array sizes; the defaults pass because both lengths are
        // 0 and both arrays are EMPTY_BYTES.
        AppUtils.requireState(bodyBytes.length == bodyLength.toUnsignedInt());
        AppUtils.requireArgument(headLen.getValue() >= 0L);
        AppUtils.requireArgument(headerBytes.length == headLen.getValue());
    }

    @Override
    public String toString() {
        // Omits bodyBytes and headerBytes and shows only their declared lengths.
        return "InkeProtocol{" +
                "mark=" + mark +
                ", version=" + version +
                ", basic=" + basic +
                ", cmd=" + cmd +
                ", seq=" + seq +
                ", uid=" + uid +
                ", session=" + session +
                ", rescode=" + rescode +
                ", bodyLength=" + bodyLength +
                ", headLen=" + headLen +
                ", text='" + text + '\'' +
                ", headerInJson='" + headerInJson + '\'' +
                '}';
    }
}
