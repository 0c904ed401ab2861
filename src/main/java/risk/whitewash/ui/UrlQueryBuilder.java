/*
 * Appends a map of query parameters to an http or https URL, returning null for an empty or
 * unparseable URL.
 */
package risk.whitewash.ui;

import android.text.TextUtils;

import okhttp3.HttpUrl;

import risk.verification.log.VerificationLog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class UrlQueryBuilder {

    public static String appendQuery(String url, Map<String, String> query) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }

        HttpUrl httpUrl = HttpUrl.parse(url);
        if (httpUrl == null) {
            return null;
        }

        // An empty map returns the input string unchanged, while a non-empty map returns OkHttp's
        // normalised form of the URL.
        if (query.isEmpty()) {
            return url;
        }

        HttpUrl.Builder builder = httpUrl.newBuilder();
        for (String key : query.keySet()) {
            if (TextUtils.isEmpty(key)) {
                continue;
            }
            String value = query.get(key);
            try {
                // Encoding here and adding the result as already encoded stops OkHttp encoding it
                // twice; for example, {a=null} yields a= and "x y" becomes x+y.
                builder.addEncodedQueryParameter(URLEncoder.encode(key, "UTF-8"),
                        URLEncoder.encode(value == null ? "" : value, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                VerificationLog.error(String.format(
                        "Query参数某字段存在无法编码的问题, 已丢弃该参数: key=%s, value=%s, exception=%s",
                        key, value, e.getCause()
                ));
            }
        }
        return builder.toString();
    }
}
