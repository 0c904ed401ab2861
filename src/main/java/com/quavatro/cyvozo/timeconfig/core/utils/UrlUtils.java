/*
 * Uses OkHttp's HttpUrl to read a host or to append query parameters, and both methods return null
 * for a string HttpUrl cannot parse.
 */
package com.quavatro.cyvozo.timeconfig.core.utils;

import android.text.TextUtils;

import okhttp3.HttpUrl;

import java.util.Map;

public class UrlUtils {

    public static String getHost(String url) {
        HttpUrl parsed = HttpUrl.parse(url);
        return parsed == null ? null : parsed.host();
    }

    public static String getUrl(String oldUrl, Map<String, String> newQueryParams) {
        HttpUrl parsed = HttpUrl.parse(oldUrl);
        if (parsed == null) {
            return null;
        }
        HttpUrl.Builder builder = parsed.newBuilder();
        // Parameters are appended rather than replaced, so a key already present in oldUrl ends up
        // twice; null or empty keys are skipped.
        for (String key : newQueryParams.keySet()) {
            if (TextUtils.isEmpty(key)) {
                continue;
            }
            builder.addQueryParameter(key, newQueryParams.get(key));
        }
        return builder.build().toString();
    }

}
