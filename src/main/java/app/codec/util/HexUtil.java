/*
 * Turns bytes into lowercase hex text, two characters per byte with the high nibble first.
 */
package app.codec.util;

public class HexUtil {

    public static final char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd',
            'e', 'f' };

    public static char[] toHexChars(byte[] data) {
        return encode(data, HEX_DIGITS);
    }

    public static String toHex(byte[] digest) {
        return new String(toHexChars(digest));
    }

    public static char[] encode(byte[] data, char[] toDigits) {
        int l = data.length;
        char[] out = new char[l << 1];

        for (int i = 0, j = 0; i < l; i++) {
            // Masking before the unsigned shift clears sign bits: byte -1 gives 0xF0, shifted to
            // 15, so 'f'.
            out[j++] = toDigits[(0xF0 & data[i]) >>> 4];
            out[j++] = toDigits[0x0F & data[i]];
        }
        return out;
    }

}
