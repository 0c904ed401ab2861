/*
 * Builds query URLs by joining strings. buildUrlWithAtom makes sure the URL has a '?' and appends
 * a raw parameter string. addRequestParams then appends each map entry as &key=value. buildGetUrl
 * and buildPostUrl run the same two steps. Neither step encodes anything; encode is a separate
 * UTF-8 form-encoding helper, and getNumber prints whole-valued doubles without an exponent.
 */
package com.talrivan.network.talrivan_network;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.Map;

public class UrlUtils {
    public final static String UTF_8 = "UTF-8";
    public final static String TAG = "UrlUtils";

    public static String buildGetUrl(String prefix, Map<String, ?> params, String paramString) {
        StringBuilder url = buildUrlWithAtom(prefix, paramString);
        addRequestParams(url, params);
        return url.toString();
    }

    public static String buildPostUrl(String prefix, Map<String, ?> params, String paramString) {
        StringBuilder url = buildUrlWithAtom(prefix, paramString);
        addRequestParams(url, params);
        return url.toString();
    }

    public static String getNumber(double number) {
        // NaN fails both equality checks and infinities are excluded, so only finite whole values
        // reach BigDecimal, which cannot represent either. For example, 1.0E10 gives
        // "10000000000", while 2.5 and NaN go through String.valueOf.
        boolean isInt = Math.ceil(number) == number && Math.floor(number) == number
                && !Double.isInfinite(number);
        if (isInt) {
            return new BigDecimal(number).toPlainString();
        } else {
            return String.valueOf(number);
        }
    }

    public static StringBuilder buildUrlWithAtom(String url, String paramString) {
        StringBuilder sb = new StringBuilder(url);
        if (!url.contains("?")) {
            sb.append("?");
        }
        if (!TextUtils.isEmpty(paramString)) {
            if (paramString.startsWith("&")) {
                paramString = paramString.substring(1, paramString.length());
            }

            int len = sb.length();
            // Checks whether the last character is '?', so a URL ending in '?' gets no '&' before
            // the parameters.
            if (TextUtils.equals(sb.substring(len - 1, len), "?")) {
                sb.append(paramString);
            } else {
                sb.append("&");
                sb.append(paramString);
            }
        }
        return sb;
    }

    public static void addRequestParams(StringBuilder builder, Map<String, ?> params) {
        if (params != null) {
            for (Map.Entry<String, ?> enrty : params.entrySet()) {
                final Object value = enrty.getValue();
                // Each entry starts with '&' and its value goes through String.valueOf, so a null
                // value appears as "null". After a bare '?', the result looks like "?&k=v".
                builder.append("&").append(enrty.getKey()).append("=").append(value);
            }
        }
    }

    public static String encode(String str) {
        try {
            // Form encoding turns spaces into '+'. UTF-8 is always present on Java platforms, so
            // the catch only wraps the checked exception.
            return URLEncoder.encode(str, UTF_8);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            throw new RuntimeException("impossible", e);
        }
    }
}
