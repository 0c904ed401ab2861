/*
 * Holds an unsigned byte in a signed byte field; read and write move one byte through a ByteBuf.
 * of validates the range and hands out shared instances for small values. Example: of(200) stores
 * -56 and getValue returns 200.
 */
package app.codec.unsigned;

import app.codec.util.AppUtils;

import io.netty.buffer.ByteBuf;

public final class UInt8 {
    // Shared instances for the values 0, 1 and 2
    public static final UInt8[] CACHE = new UInt8[]{new UInt8((byte) 0), new UInt8((byte) 1), new UInt8((byte) 2)};

    public final byte value;

    public UInt8(byte value) {
        this.value = value;
    }

    /**
     * Values 0 to 2 return the CACHE entries. Values 3 to 255 build a new object, and anything
     * else, such as -1 or 256, throws IllegalArgumentException.
     */
    public static UInt8 of(int value) {
        if (value < 3 && value >= 0) {
            return CACHE[value];
        }
        AppUtils.requireArgument((value & 0xFF) == value);
        return new UInt8((byte) (value & 0xFF));
    }

    public static UInt8 read(ByteBuf buffer) {
        return of(buffer.readUnsignedByte());
    }

    public int getValue() {
        return value & 0xFF;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || UInt8.class != o.getClass()) return false;
        UInt8 uInt8 = (UInt8) o;
        return value == uInt8.value;
    }

    @Override
    public int hashCode() {
        return value;
    }

    public void write(ByteBuf buffer) {
        buffer.writeByte(value);
    }

    @Override
    public String toString() {
        return "UInt8{" + value + '}';
    }
}
