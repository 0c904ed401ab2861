/*
 * Bitwise helpers for int flags: ORing up to five values, and masks that keep fixed bit groups.
 */
package app.player.compat;

import android.annotation.SuppressLint;

public final class BitFlags {
    @SuppressLint("WrongConstant")
    public static int combineFlags(int first, int second, int third, int fourth, int fifth) {
        return first | second | third | fourth | fifth;
    }

    public static int combineFlagsMedium(int first, int second, int third) {
        // Always ORs in 128, so combineFlagsShort(3) gives 3|0|0|0|128 = 131.
        return combineFlags(first, second, third, 0, 128);
    }

    public static int combineFlagsShort(int flags) {
        return combineFlagsMedium(flags, 0, 0);
    }

    @SuppressLint("WrongConstant")
    public static int maskBit6(int flags) {
        return flags & 64;
    }

    @SuppressLint("WrongConstant")
    public static int maskBit5(int flags) {
        return flags & 32;
    }

    @SuppressLint("WrongConstant")
    public static int maskBits7and8(int flags) {
        // 384 is 256+128, so maskBits7and8(511) gives 384.
        return flags & 384;
    }

    @SuppressLint("WrongConstant")
    public static int maskBits3and4(int flags) {
        return flags & 24;
    }

    @SuppressLint("WrongConstant")
    public static int maskLowBits(int flags) {
        // Keeps the low three bits: 13 & 7 = 5.
        return flags & 7;
    }
}
