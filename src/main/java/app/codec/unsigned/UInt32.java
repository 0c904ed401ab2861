/*
 * Wraps a 32-bit unsigned number in a signed int field, read from and written to a Netty ByteBuf
 * as four bytes. of checks the range and reuses ZERO for 0, while getValue widens the field back
 * to long. Example: of(4294967295L) stores -1 and getValue returns 4294967295.
 */
package app.codec.unsigned;

import app.codec.util.AppUtils;

import io.netty.buffer.ByteBuf;

public final class UInt32 {
    public static final UInt32 ZERO = new UInt32(0);

    public final int value;

    /**
     * Takes the raw bit pattern without any range check.
     */
    public UInt32(int value) {
        this.value = value;
    }

    public static UInt32 of(long value) {
        if (value == 0L) {
            return ZERO;
        }
        AppUtils.requireArgument((value & 0xFFFFFFFFL) == value);
        return new UInt32((int) (value & 0xFFFFFFFFL));
    }

    public static UInt32 read(ByteBuf buffer) {
        return of(buffer.readUnsignedInt());
    }

    public long getValue() {
        return value & 0xFFFFFFFFL;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || UInt32.class != o.getClass()) return false;
        UInt32 uInt32 = (UInt32) o;
        return value == uInt32.value;
    }

    @Override
    public int hashCode() {
        return value;
    }

    public void write(ByteBuf buffer) {
        buffer.writeInt(value);
    }

    @Override
    public String toString() {
        return "UInt32{" + value + '}';
    }
}
