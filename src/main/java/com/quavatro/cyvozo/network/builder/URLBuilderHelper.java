package com.quavatro.cyvozo.network.builder;

import android.net.Uri;
import android.text.TextUtils;

import com.quavatro.cyvozo.iknetworksigner.IKSecureSignInterceptor;
import com.quavatro.cyvozo.iknetworksigner.SecureSignHelper;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Query building and request signing for HttpWorker.
 */
public class URLBuilderHelper {

    public static final URLBuilderHelper sInstance = new URLBuilderHelper();

    public static URLBuilderHelper ins() {
        return sInstance;
    }

    /**
     * The URL with the common parameters and then the request's parameters appended to its query,
     * encoded; null values are left out.
     */
    public String getUrlStr(String url, Map<String, String> common, Map<String, Object> params) {
        Uri.Builder builder = Uri.parse(url).buildUpon();
        appendQuery(builder, common);
        appendQuery(builder, params);
        return builder.build().toString();
    }

    public String getUrlStr(String url, Map<String, String> common) {
        return getUrlStr(url, common, null);
    }

    private static void appendQuery(Uri.Builder builder, Map<String, ?> params) {
        if (params == null) {
            return;
        }
        for (Map.Entry<String, ?> entry : params.entrySet()) {
            if (entry.getKey() != null && entry.getValue() != null) {
                builder.appendQueryParameter(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
    }

    /**
     * The query parameters of a URL, in their order; empty for a URL without a query.
     */
    public static Map<String, String> getParamsMap(String url) {
        Map<String, String> params = new LinkedHashMap<>();
        if (TextUtils.isEmpty(url)) {
            return params;
        }
        Uri uri = Uri.parse(url);
        for (String name : uri.getQueryParameterNames()) {
            params.put(name, uri.getQueryParameter(name));
        }
        return params;
    }

    /**
     * The request signature ("InkeV1" scheme), as {@link SecureSignHelper} computes it.
     */
    public static String sign(String aesKey, String body, String method, String timestamp, String query, String secret) {
        return SecureSignHelper.sign(aesKey, body, method, timestamp, query, secret);
    }

    public static String getUrlQuery(String uri) {
        return IKSecureSignInterceptor.getUrlQuery(uri);
    }
}
