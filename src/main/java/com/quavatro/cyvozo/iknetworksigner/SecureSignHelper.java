/*
 * Builds the string-to-sign and its Base64 HMAC-SHA1 signature for IKSecureSignInterceptor. sign
 * joins five fields with newlines: the bundle id, a Base64 MD5 digest of the body, the upper-cased
 * method, the timestamp and the query. It then hands that string to hamcsha1Base64 with the secret
 * as key, and md5 supplies the body digest.
 */
package com.quavatro.cyvozo.iknetworksigner;

import android.text.TextUtils;
import android.util.Base64;

import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class SecureSignHelper {

    /**
     * 计算参数的加签值
     *
     * @param bundleId      必须无换行转义
     * @param bodyString    原始参数,必须无换行转义
     * @param method        GET | POST
     * @param timestamp     必须无换行转义.
     * @param query         原始请求地址?后的 query 字符串
     * @param accessSecret  必须无换行转义
     */
    public static String sign(String bundleId, String bodyString, String method, String timestamp, String query, String accessSecret) {

        // An empty required field yields "", which the interceptor treats as "do not sign". An
        // empty body is allowed and just leaves its line blank.
        if (TextUtils.isEmpty(bundleId)
                || TextUtils.isEmpty(method)
                || TextUtils.isEmpty(timestamp)
                || TextUtils.isEmpty(query)
                || TextUtils.isEmpty(accessSecret)) {
            return "";
        }

        // Layout is one field per line: bundleId, body digest or nothing, METHOD, timestamp,
        // query. For example, an empty GET gives "app\n\nGET\n123\nsign_from=android".
        String bodyHeaderString = bundleId + "\n";
        if (!TextUtils.isEmpty(bodyString)) {
            // Base64.DEFAULT wraps long output and ends it with a newline, so whitespace is
            // stripped before the digest is appended. getBytes() uses the platform default
            // charset.
            String bodyMD5 = Base64.encodeToString(md5(bodyString.getBytes()), Base64.DEFAULT);
            bodyHeaderString += bodyMD5.replaceAll("[\\s*\t\n\r]", "");
        }
        bodyHeaderString += "\n";
        bodyHeaderString += (method.toUpperCase() + "\n" + timestamp + "\n" + query);

        // The secret is never empty here, which matters because SecretKeySpec rejects an empty key
        // with an exception not caught below.
        String sign = hamcsha1Base64(bodyHeaderString.getBytes(), accessSecret.getBytes());

        if (!TextUtils.isEmpty(sign)) {
            // Same stripping for the signature, whose DEFAULT Base64 output ends in a line break
            // that must not reach the header.
            sign = sign.replaceAll("[\\s*\t\n\r]", "");
        }

        return sign;
    }

    /**
     * HmacSha1加密并用Base64编码
     *
     * @param bytes 原始字节数组
     * @param key   密钥
     * @return String
     */
    public static String hamcsha1Base64(byte[] bytes, byte[] key) {
        // A missing algorithm or rejected key returns "", which makes sign return "" and leaves
        // the request unsigned.
        try {
            SecretKeySpec keySpec = new SecretKeySpec(key, "HmacSHA1");
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(keySpec);
            byte[] buffer = mac.doFinal(bytes);
            return Base64.encodeToString(buffer, Base64.DEFAULT);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static byte[] md5(byte[] bytes) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(bytes);
            return md.digest();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bytes;
    }
}
