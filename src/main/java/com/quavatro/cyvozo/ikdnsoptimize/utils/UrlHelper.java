/*
 * Appends query parameters to a base URL through OkHttp's HttpUrl builder. Returns null for an
 * empty or unparseable base, and the base unchanged when there are no parameters. Entries with
 * empty keys are skipped, and null values become empty strings. params must not be null, since
 * isEmpty is called on it.
 */
package com.quavatro.cyvozo.ikdnsoptimize.utils;

import android.text.TextUtils;

import com.quavatro.cyvozo.logger.IKLog;

import okhttp3.HttpUrl;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * URL助手
 */
public class UrlHelper {

    public static String makeUrlSafely(String baseUrl, Map<String, String> params) {
        if (TextUtils.isEmpty(baseUrl)) {
            return null;
        }

        HttpUrl originUrl = HttpUrl.parse(baseUrl);
        if (originUrl == null) {
            return null;
        }

        // Returns the caller's exact string, not a form rebuilt by HttpUrl.
        if (params.isEmpty()) {
            return baseUrl;
        }

        HttpUrl.Builder builder = originUrl.newBuilder();

        // 遍历参数，添加查询参数
        for (String key : params.keySet()) {
            if (TextUtils.isEmpty(key)) {
                continue;
            }
            String value = params.get(key);

            try {
                // Each value is encoded first and then added as already encoded, so it is not
                // encoded twice ("a b" becomes "a+b"). The key is passed on as given.
                builder.addEncodedQueryParameter(key, URLEncoder.encode(value == null ? "" : value, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                IKLog.e("InkeDnsOptimize", String.format(
                        "Query参数某字段存在无法编码的问题, 已丢弃该参数: key=%s, value=%s, exception=%s",
                        key, value, e.getCause()));
            }

        }

        return builder.toString();
    }
}
