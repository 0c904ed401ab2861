/*
 * Holds a 64-bit unsigned value as its raw long bit pattern, with a shared ZERO for zero; equality
 * compares those bits directly.
 */
package app.codec.unsigned;

import app.codec.util.AppUtils;

public final class UInt64 {
    public static final UInt64 ZERO = new UInt64(0);
    public final long value;

    public UInt64(long value) {
        this.value = value;
    }

    public static UInt64 of(long value) {
        if (value == 0L) {
            return ZERO;
        }
        AppUtils.requireArgument((value & 0xFFFFFFFFFFFFFFFFL) == value);
        return new UInt64(value);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || UInt64.class != o.getClass()) return false;
        UInt64 uInt64 = (UInt64) o;
        return value == uInt64.value;
    }

    @Override
    public int hashCode() {
        // Keeps only the low 32 bits, so 1 and (1L << 32) | 1 hash alike while staying unequal.
        return (int) value;
    }

    @Override
    public String toString() {
        return "UInt64{" + value + '}';
    }
}
