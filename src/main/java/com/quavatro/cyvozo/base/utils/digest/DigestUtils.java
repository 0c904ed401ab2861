package com.quavatro.cyvozo.base.utils.digest;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Message digests as lowercase hex text.
 */
public class DigestUtils {

    public static String md5Hex(byte[] data) throws NoSuchAlgorithmException {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
