/*
 * Encodes a string by reversing its characters and hex-encoding the UTF-8 bytes of the result, and
 * decodes such hex back through reverseHexString. For example, "ab" becomes "ba", whose bytes 0x62
 * 0x61 give "6261".
 */
package com.talrivan.cupid.utils;

import android.text.TextUtils;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class EncryptUtils {

    /**
     * Indexed by a nibble value 0 to 15, giving the ASCII byte of its lowercase hex digit.
     */
    public static final byte[] HEX_ARRAY = "0123456789abcdef"
            .getBytes(StandardCharsets.US_ASCII);

    public static String bytesToHexString(byte[] bytes){
        byte[] hexChars = new byte[bytes.length * 2];
        int v;
        int j = 0;
        for (int i = 0; i < bytes.length; i++){
            // Masking with 0xFF stops sign extension, so byte -1 becomes 255 and encodes as "ff"
            // rather than indexing out of range.
            v = bytes[i] & 0xFF;
            // The shift binds tighter than the mask, so this takes the high nibble, written before
            // the low nibble.
            hexChars[j++] = HEX_ARRAY[v >>> 4 & 0x0f];
            hexChars[j++] = HEX_ARRAY[v & 0x0f];
        }
        return new String(hexChars, StandardCharsets.UTF_8);
    }


    public static String encrypt(String plainText) {
        // Null and empty input both return an empty string instead of reaching reverses.
        if (TextUtils.isEmpty(plainText)){
            return "";
        }
        String reversesStr = reverses(plainText);
        byte[] bytes = reversesStr.getBytes(StandardCharsets.UTF_8);
        return bytesToHexString(bytes);
    }


    public static String reverses(String input) {
        // split("") yields one string per char, and Collections.reverse can reorder the fixed-size
        // list that Arrays.asList returns in place.
        List<String> list = Arrays.asList(input.split(""));
        Collections.reverse(list);
        List<String> ii = new ArrayList<>(list);
        if (!ii.isEmpty()) {
            StringBuilder stringBuilder = new StringBuilder(ii.size());
            for (int i = 0; i < ii.size(); i++) {
                stringBuilder.append(ii.get(i));
            }
            return stringBuilder.toString();
        }
        return "";
    }

    /**
     * The inverse of encrypt: hex digits back to UTF-8 bytes, then the characters reversed. Null or
     * empty input returns "".
     */
    public static String reverseHexString(String hex) {
        if (TextUtils.isEmpty(hex)) {
            return "";
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return reverses(new String(bytes, StandardCharsets.UTF_8));
    }
}
