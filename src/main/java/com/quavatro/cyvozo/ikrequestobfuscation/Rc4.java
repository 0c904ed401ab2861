/*
 * Implements the RC4 stream cipher. initKey runs the key schedule over a 256-byte state, and base
 * runs the keystream generator and XORs each input byte with it. Because XOR undoes itself, the
 * same call both encrypts and decrypts. Each call starts from a fresh state built from the key.
 */
package com.quavatro.cyvozo.ikrequestobfuscation;

public class Rc4 {
    public static byte[] base(byte[] input, byte[] key) {
        return base(input, 0, key);
    }

    public static byte[] initKey(byte[] key) {
        // An empty key is rejected here, because key[i % len] would otherwise divide by zero.
        if (key.length <= 0) {
            throw new IllegalArgumentException("key is empty");
        }
        byte[] s = new byte[256];
        for (int i = 0; i < s.length; i++) {
            s[i] = (byte) i;
        }
        for (int i = 0, j = 0, len = key.length; i < s.length; i++) {
            // & 0xFF turns the signed bytes into 0 to 255 before adding and keeps j inside the
            // 256-entry state.
            j = ((s[i] & 0xFF) + (key[i % len] & 0xFF) + j) & 0xFF;
            byte tmp = s[i];
            s[i] = s[j];
            s[j] = tmp;
        }
        return s;
    }

    public static byte[] base(byte[] input, int offset, byte[] key) {
        // With offset 0, empty input throws, so callers must not pass empty data.
        if (input.length <= offset) {
            throw new IllegalArgumentException("input.length <= offset");
        }
        byte[] s = initKey(key);
        byte[] output = new byte[input.length - offset];
        for (int i = 0, j = 0, index = 0, len = input.length - offset; i < len; i++) {
            j++;
            j &= 0xFF;
            index = ((s[j] & 0xFF) + index) & 0xFF;
            byte tmp = s[j];
            s[j] = s[index];
            s[index] = tmp;
            // The keystream byte is s[(s[j] + s[index]) mod 256]; for example, 200 + 100 = 300,
            // masked to 44.
            int k = (s[j] & 0xFF) + (s[index] & 0xFF);
            byte b = input[i];
            output[i] = (byte) (b ^ s[k & 0xFF]);
        }
        return output;
    }
}
