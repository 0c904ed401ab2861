/*
 * Appends query parameters to a URL. makeUrl concatenates strings, adding '?' or '&' as needed and
 * URL-encoding only values. makeUrlSafely parses the URL with OkHttp's HttpUrl and returns null
 * when it is empty or unparseable. It then adds each entry with URLEncoder-encoded key and value.
 */
package com.quavatro.cyvozo.tracker.utils;

import android.net.Uri;
import android.text.TextUtils;

import okhttp3.HttpUrl;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Set;

/**
 * URL处理辅助类
 */

public class UrlHelper {

    /**
     * 为url追加参数, 参数值使用UTF-8编码
     */
    @SafeVarargs
    @Deprecated
    public static String makeUrl(String url, Map<String, String>... queryParameters) {
        // An empty url raises IllegalAccessError, an Error rather than an exception, so callers
        // catching Exception will not intercept it.
        if (TextUtils.isEmpty(url)) {
            throw new IllegalAccessError("URL为空");
        }
        StringBuilder builder = new StringBuilder();
        Set<String> keys = Uri.parse(url).getQueryParameterNames();
        if (keys.size() != 0) {
            builder.append(url);
            builder.append("&");
        } else {
            builder.append(url);
            char temp = url.charAt(url.length() - 1);
            if (temp != '?') {
                builder.append("?");
            }
        }
        if (queryParameters != null) {
            for (Map<String, String> map : queryParameters) {
                if (map != null && map.size() > 0) {
                    Set<Map.Entry<String, String>> sets = map.entrySet();
                    for (Map.Entry<String, String> entry : sets) {
                        String key = entry.getKey();
                        String value = entry.getValue();
                        if (value != null && key != null) {
                            try {
                                // 忽略自动拼接的?或&
                                char last = builder.charAt(builder.length() - 1);
                                // Adds a separator only when the builder does not already end with
                                // one, so the first parameter after the base gets none.
                                if (last != '?' && last != '&') {
                                    builder.append("&");
                                }
                                // Keys are appended raw, while values go through URLEncoder, which
                                // turns spaces into '+'.
                                builder.append(key);
                                builder.append("=");
                                builder.append(URLEncoder.encode(value, "UTF-8"));
                            } catch (UnsupportedEncodingException e) {
                                TrackerLogger.e(String.format("Query参数某字段存在无法编码的问题, 已丢弃该参数: key=%s, value=%s, exception=%s", key, value, e.getCause()));
                            }
                        }
                    }
                }
            }
        }
        return builder.toString();
    }

    /**
     * 为url追加参数
     *
     * @return 追加参数后的url, url无效时返回null
     */
    public static String makeUrlSafely(String url, Map<String, String> queryParameters) {
        // Returns null for an empty or unparseable URL instead of throwing; queryParameters itself
        // must not be null.
        if (TextUtils.isEmpty(url)) {
            // 源链接信息不正确, 必须返回null
            return null;
        }
        final HttpUrl httpUrl = HttpUrl.parse(url);
        if (httpUrl == null) {
            // 源链接信息不正确, 必须返回null
            return null;
        }
        // With no parameters the original string is returned as given, not the form normalized by
        // HttpUrl.
        if (queryParameters.isEmpty()) {
            return url;
        }
        final HttpUrl.Builder builder = httpUrl.newBuilder();
        for (final String key : queryParameters.keySet()) {
            // Null or empty keys are skipped, while a null value is sent as an empty string.
            if (TextUtils.isEmpty(key)) {
                // 不支持处理key为空的参数
                continue;
            }
            final String value = queryParameters.get(key);
            try {
                // Both parts are already encoded by URLEncoder, so they are added as encoded query
                // parameters rather than passed through OkHttp's own encoding.
                builder.addEncodedQueryParameter(URLEncoder.encode(key, "UTF-8"), URLEncoder.encode(value == null ? "" : value, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                TrackerLogger.e(String.format("Query参数某字段存在无法编码的问题, 已丢弃该参数: key=%s, value=%s, exception=%s", key, value, e.getCause()));
            }
        }
        return builder.toString();
    }
}
