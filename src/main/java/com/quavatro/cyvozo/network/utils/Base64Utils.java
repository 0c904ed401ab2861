package com.quavatro.cyvozo.network.utils;

import android.util.Base64;

/**
 * Base64 in Android's default form (with line breaks).
 */
public class Base64Utils {

    public static byte[] decode(String text) {
        return Base64.decode(text, Base64.DEFAULT);
    }

    public static String encodeToString(byte[] data) {
        return Base64.encodeToString(data, Base64.DEFAULT);
    }
}
