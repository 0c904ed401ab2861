/*
 * Builds packet bytes by encoding fixed-width fields through PacketCodec and joining them in
 * order: type byte, two-character custom type, 8-byte timestamp, reserved, header version, header
 * length, header bytes, code, reserved, record version, record bytes, tail. Header and record are
 * prepared inside create, so callers pass them unprepared.
 */
package app.ouid.packet;

import app.ouid.codec.PacketBase;
import app.ouid.codec.PacketCodec;

public class Packet extends PacketBase {

    public Packet(byte[] bytes){
        super(bytes);
    }

    public static Packet createDefault(){
        try {
            return create("", 0, new TextBlock(""), (short) 0, new EmptyRecord());
        }catch (Exception e){
            return null;
        }
    }

    public static Packet create(String type, long timestamp, Block header, short code, Record record) throws Exception{
        byte[] typeBytes = PacketCodec.encodeByte((byte)1);
        // These asserts run only when assertions are enabled, so they document field sizes rather
        // than enforce them.
        assert typeBytes.length == 1;
        // The type must have at least two characters, or charAt throws.
        byte[] customTypeBytes = PacketCodec.encodeChars(type.charAt(0), type.charAt(1));
        assert customTypeBytes.length == 2;
        byte[] timeBytes = PacketCodec.encodeLong(timestamp);
        assert timeBytes.length == 8;
        byte[] reservedBytes = PacketCodec.encodeReserved();
        assert reservedBytes.length == 2;
        // prepare must run first because it fills the version, length and bytes read below.
        header.prepare();
        byte[] headerVersionBytes = PacketCodec.encodeByte(header.version);
        assert headerVersionBytes.length == 1;
        byte[] headerLenBytes = PacketCodec.encodeByte(header.length);
        assert headerLenBytes.length == 1;
        // Cloning keeps later changes to the block's array out of the packet.
        byte[] headerBytes = header.bytes.clone();
        // Masking with 0xFF reads the signed byte as unsigned, so a stored length of -56 compares
        // as 200.
        assert headerBytes.length == (header.length & 0x00FF);
        byte[] codeBytes = PacketCodec.encodeShort(code);
        assert codeBytes.length == 2;
        byte[] reserved2Bytes = PacketCodec.encodeReserved();
        assert reserved2Bytes.length == 2;
        record.prepare();
        byte[] recordVersionBytes = PacketCodec.encodeByte(record.version);
        assert recordVersionBytes.length == 1;
        byte[] recordBytes = record.bytes.clone();
        assert recordBytes.length == (record.version & 0x00FF);
        byte[] tailBytes = PacketCodec.encodeTail();
        assert tailBytes.length == 4;

        byte[] packetBytes = PacketCodec.assemble(typeBytes, customTypeBytes, timeBytes, reservedBytes, headerVersionBytes,
                headerLenBytes, headerBytes, codeBytes, reserved2Bytes, recordVersionBytes, recordBytes, tailBytes);

        return new Packet(packetBytes);
    }
}
