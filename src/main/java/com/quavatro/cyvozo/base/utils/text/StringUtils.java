package com.quavatro.cyvozo.base.utils.text;

import java.util.ArrayList;
import java.util.List;

/**
 * Text helpers shared by the SDKs.
 */
public class StringUtils {

    /**
     * true for null and for a text of length 0.
     */
    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    /**
     * Splits text at every occurrence of the literal separator (no regular expression). Empty
     * pieces, also at the ends, are kept: split("a::b:", ":") gives [a, "", b, ""]. An empty
     * separator gives the whole text as the only piece; a null text gives an empty list.
     */
    public static List<String> split(String text, String separator) {
        List<String> pieces = new ArrayList<>();
        if (text == null) {
            return pieces;
        }
        if (isEmpty(separator)) {
            pieces.add(text);
            return pieces;
        }
        int start = 0;
        int index;
        while ((index = text.indexOf(separator, start)) >= 0) {
            pieces.add(text.substring(start, index));
            start = index + separator.length();
        }
        pieces.add(text.substring(start));
        return pieces;
    }
}
