/*
 * Signs outgoing OkHttp GET and POST requests. intercept passes each request to sign. When the
 * three credential strings are all non-empty, sign makes sure the URL carries sign_from=android.
 * It then has SecureSignHelper compute a signature over the bundle id, body text, method, a
 * millisecond timestamp and the URL query, and adds Authorization and Client-TimeStamp headers.
 * Credentials are given directly or read from the app's manifest meta-data, and are fixed in
 * mSecretInfo at construction. A request that cannot be signed is passed on unchanged instead of
 * failing.
 */
package com.quavatro.cyvozo.iknetworksigner;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.quavatro.cyvozo.logger.IKLog;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.net.URL;
import java.nio.charset.Charset;

import okio.Buffer;

public class IKSecureSignInterceptor implements Interceptor {
    public static final String AUTHORIZATION_VERSION = "InkeV1";

    public static final String GET = "GET";
    public static final String POST = "POST";

    public static final String HEADER_KEY_AUTHORIZATION = "Authorization";
    public static final String HEADER_KEY_TIME_STAMP = "Client-TimeStamp";

    public static final String META_KEY_APP_ID = "ik_appid";
    public static final String META_KEY_APP_TOKEN = "ik_token";

    public static final String QUERY_KEY_SIGN_FROM = "sign_from";
    public static final String QUERY_VALUE_SIGN_FROM = "android";

    /**
     * Holds bundle id, access key id and secret in that order; sign reads them back by index 0, 1
     * and 2.
     */
    public String[] mSecretInfo = null;

    /**
     * 构造函数
     *
     * @param context 上下文
     */
    public IKSecureSignInterceptor(Context context) {
        // The package name serves as bundle id; missing meta-data keys become empty strings, which
        // makes sign leave every request unsigned.
        this(context.getPackageName(), getMetaData(context, META_KEY_APP_ID), getMetaData(context, META_KEY_APP_TOKEN));
    }

    public IKSecureSignInterceptor(String bundleId, String accessKeyId, String accessSecret) {
        mSecretInfo = new String[]{bundleId, accessKeyId, accessSecret};
        // Bad credentials are only logged; the object is still built, and sign later skips
        // signing.
        if (hasInvalidSecretInfo()) {
            // The secret is printed only when it is empty; otherwise it is masked.
            String errString = String.format("配置中发现无效参数 bundleId:'%s', accessKeyId:'%s', accessSecret:'%s'", bundleId, accessKeyId,
                    TextUtils.isEmpty(accessSecret) ? accessSecret : "******");
            try {
                // Any error from the logger is swallowed so that it cannot stop construction.
                IKLog.e("IKSecureSignInterceptor", errString);
            } catch (Throwable error) {
            }
        }
    }

    @Override
    public Response intercept(Chain chain) throws IOException {

        Request request = chain.request();
        Request signedRequest = sign(request);

        return chain.proceed(signedRequest);
    }

    /**
     * 签名
     */
    private Request sign(Request request) {

        if (hasInvalidSecretInfo()) {
            return request;
        }
        // Upper-casing lets a lower-case method such as "post" still match.
        String method = request.method().toUpperCase();

        if (!(GET.equals(method) || POST.equals(method))) {
            return request;
        }
        HttpUrl oldUrl = request.url();
        HttpUrl newUrl = tryToAppendQueryParam(oldUrl, QUERY_KEY_SIGN_FROM, QUERY_VALUE_SIGN_FROM);
        // If sign_from is already present with a different value, tryToAppendQueryParam leaves it
        // as is and this check fails, so ?sign_from=ios goes out unsigned.
        if (!hasQueryParam(newUrl, QUERY_KEY_SIGN_FROM, QUERY_VALUE_SIGN_FROM)) {

            return request;
        }
        String bundleId = mSecretInfo[0];
        String accessKeyId = mSecretInfo[1];
        String accessSecret = mSecretInfo[2];
        // The same timestamp goes into the signature and the Client-TimeStamp header, so both must
        // come from this one value.
        String timeStamp = String.valueOf(System.currentTimeMillis());
        String paramsString = newUrl.toString();
        String query = getUrlQuery(paramsString);
        String sign = SecureSignHelper.sign(bundleId, getBodyStr(request), method, timeStamp, query, accessSecret);
        if (TextUtils.isEmpty(sign)) {
            // On an empty signature the original request is returned, including its URL without
            // the added parameter.
            return request;
        }
        Request.Builder builder = request.newBuilder();
        builder.url(newUrl);

        // Header value has the form "InkeV1 <accessKeyId>:<sign>".
        builder.header(HEADER_KEY_AUTHORIZATION, AUTHORIZATION_VERSION + " " + accessKeyId + ":" + sign);
        builder.header(HEADER_KEY_TIME_STAMP, timeStamp);
        return builder.build();
    }

    /**
     * True when the array is null or any entry is null or empty.
     */
    private boolean hasInvalidSecretInfo() {
        if (mSecretInfo == null) {
            return true;
        }

        for (String info : mSecretInfo) {
            if (TextUtils.isEmpty(info)) {
                return true;
            }
        }

        return false;
    }

    /**
     * add queryParam when url not has its key.
     */
    public static HttpUrl tryToAppendQueryParam(HttpUrl httpUrl, String key, String value) {
        // queryParameter gives the first value for the key, or null, in which case the key/value
        // pair is appended.
        String serverType = httpUrl.queryParameter(key);
        if (serverType == null) {
            HttpUrl.Builder builder = httpUrl.newBuilder();
            builder.addQueryParameter(key, value);
            return builder.build();
        }
        return httpUrl;
    }

    /**
     * has query param
     */
    public static boolean hasQueryParam(HttpUrl httpUrl, String key, String value) {
        String serverType = httpUrl.queryParameter(key);
        if (serverType == null) {
            return false;
        }
        return serverType.equals(value);
    }


    public static String getMetaData(Context context, String metaKey) {
        // Reads this app's own manifest meta-data and trims the value; a missing manager, bundle,
        // key or package lookup all end in an empty string.
        String metaValue = "";
        PackageManager packageManager = context.getPackageManager();
        if (packageManager == null) {
            return metaValue;
        }
        try {
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = applicationInfo.metaData;
            if (metaData != null) {
                metaValue = metaData.getString(metaKey);
                if (metaValue != null) {
                    metaValue = metaValue.trim();
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return metaValue != null ? metaValue : "";
    }

    /**
     * 获取原始请求体
     */
    public static String getBodyStr(Request request) {

        // With no body, the empty string is used as the body text for signing.
        if (null == request.body()) {
            return "";
        }

        // Writes the body into an in-memory buffer and decodes it with the platform default
        // charset; an IOException yields an empty string.
        Buffer buffer = new Buffer();
        try {
            request.body().writeTo(buffer);
            Charset charset = Charset.defaultCharset();
            return buffer.readString(charset);

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            buffer.close();
        }

        return "";
    }

    /**
     * 获取 url 后面的 query
     */
    public static String getUrlQuery(String url) {
        String query = "";
        try {
            // getQuery returns the query still percent-encoded, or null when there is none; a
            // malformed URL leaves the empty string.
            query = new URL(url).getQuery();
            query = query != null ? query : "";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return query;
    }

}
