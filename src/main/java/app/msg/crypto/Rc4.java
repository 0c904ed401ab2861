/*
 * Implements the RC4 stream cipher: buildSBox runs key scheduling over the key's bytes, and crypt
 * steps that permutation to XOR a keystream onto the input, so the same call both encrypts and
 * decrypts.
 */
package app.msg.crypto;

public class Rc4 {
    public Rc4() {
    }

    /**
     * A new S-box is built on every call, so no keystream state carries over between calls.
     */
    public static byte[] crypt(byte[] input, String key) {
        byte[] s = buildSBox(key);
        int i = 0;
        int j = 0;
        int k = 0;
        byte[] output = new byte[input.length];

        for (int count = 0; count < input.length; ++count) {
            i = (i + 1) % 256;
            j = (j + (s[i] & 255)) % 256;
            byte temp = s[i];
            s[i] = s[j];
            s[j] = temp;
            byte in = input[count];
            k = (s[i] & 255) + (s[j] & 255);
            k = k % 256;

            output[count] = (byte) (in ^ s[k]);
        }

        return output;
    }

    public static byte[] buildSBox(String rc4) {
        byte[] s = new byte[256];
        int i = 0;
        int j = 0;
        int k = 0;

        for (i = 0; i < 256; ++i) {
            s[i] = (byte) i;
        }

        // Key bytes come from the platform default charset, and a key that yields no bytes returns
        // null instead of a permutation.
        byte[] t = rc4.getBytes();
        if (t.length == 0) {
            return null;
        } else {
            for (i = 0; i < 256; ++i) {
                k = (k + (s[i] & 255) + (t[j] & 255)) % 256;
                byte temp = s[i];
                s[i] = s[k];
                s[k] = temp;
                ++j;
                j = j % t.length;
            }

            return s;
        }
    }
}
