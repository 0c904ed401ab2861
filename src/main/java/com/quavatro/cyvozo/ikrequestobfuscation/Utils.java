package com.quavatro.cyvozo.ikrequestobfuscation;

import com.quavatro.cyvozo.logger.IKLog;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.MessageDigest;
import java.util.Random;

public class Utils {

    public static final char[] sLowAlphas = { 'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j', 'k',
        'l', 'm', 'n', 'o', 'p', 'q', 'r', 's', 't', 'u', 'v', 'w', 'x', 'y', 'z' };

    /**
     * Each character is drawn on its own from the 26 letters, so repeats are possible. A size of
     * zero or less gives "".
     */
    public static String genRandomLowerString(int size) {
        if (size <= 0) {
            return "";
        }

        Random rd = new Random();
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < size; i++) {
            int index = rd.nextInt(26);
            builder.append(sLowAlphas[index]);
        }
        return builder.toString();
    }

    /**
     * The length is uniform over [minSize, maxSize] inclusive. For example, (1, 5) gives
     * nextInt(5) of 0-4, plus 1, so 1-5. It returns "" when minSize is zero or less or above
     * maxSize.
     */
    public static String genRandomLowerString(int minSize, int maxSize) {
        if (minSize <= 0 || minSize > maxSize) {
            return "";
        }

        Random rd = new Random();
        if (minSize != maxSize) {
            int size = rd.nextInt(maxSize - minSize + 1) + minSize;
            return genRandomLowerString(size);
        } else {
            return genRandomLowerString(minSize);
        }
    }

    /**
     * With eight or more bytes it reads a long from the first eight. Otherwise it reads a
     * sign-extended int from the first four, and fewer than four bytes throws
     * BufferUnderflowException.
     */
    public static long longFrom(byte[] bytes, boolean bigEndien) {
        ByteBuffer buf = ByteBuffer.wrap(bytes);
        buf.order(bigEndien ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);
        return bytes.length >= 8 ? buf.getLong() : buf.getInt();
    }

    /**
     * Hashes the UTF-8 bytes into a 16-byte digest. It returns null only when the encoding lookup
     * throws.
     */
    public static byte[] md5(String str) {
        try {
            byte[] data = str.getBytes("utf-8");
            return md5(data);
        } catch (UnsupportedEncodingException e) {
            IKLog.w(InKeRequestObfuscation.TAG, "md5 failed: " + e);
            e.printStackTrace();
        }

        return null;
    }

    /**
     * An exception, for example MD5 being unavailable, is logged and yields null instead of being
     * thrown.
     */
    public static byte[] md5(byte[] data) {
        byte[] result = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(data);
            result = digest.digest();
        } catch (Exception e) {
            IKLog.w(InKeRequestObfuscation.TAG, "md5 failed: " + e);
            e.printStackTrace();
        }

        return result;
    }

    public static byte[] rc4(String str, byte[] key) {
        try {
            byte[] data = str.getBytes("utf-8");
            return Rc4.base(data, key);
        } catch (UnsupportedEncodingException e) {
            IKLog.w(InKeRequestObfuscation.TAG, "rc4 failed: " + e);
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Passes payloadLen unchanged to Rc4.base along with the buffer and the key.
     */
    public static byte[] rc4(byte[] payload, int payloadLen, byte[] key) {
        return Rc4.base(payload, payloadLen, key);
    }

}
