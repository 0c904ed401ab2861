/*
 * Hashes a byte array with MD5 and writes the 16-byte digest as 32 lowercase hex characters, high
 * nibble first.
 */
package com.quavatro.cyvozo.atom.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 摘要
 */
public class AtomMd5Utils {

    public static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

    /**
     * @return the MD5 digest of the bytes as 32 lowercase hex digits; "" for null input
     */
    public static String encode(byte[] data) {
        if (data == null) {
            return "";
        }
        byte[] digest;
        try {
            digest = MessageDigest.getInstance("MD5").digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        char[] out = new char[digest.length * 2];
        for (int i = 0; i < digest.length; i++) {
            // For a digest byte 0xA3, which is negative as a Java byte, >> 4 drags in sign bits
            // and & 0x0f leaves 0xa, so 'a' is written, then '3' from the low nibble.
            out[i * 2] = HEX_DIGITS[(digest[i] >> 4) & 0x0f];
            out[i * 2 + 1] = HEX_DIGITS[digest[i] & 0x0f];
        }
        return new String(out);
    }
}
