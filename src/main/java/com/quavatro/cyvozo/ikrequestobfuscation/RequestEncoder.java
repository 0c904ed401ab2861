/*
 * Rewrites an outgoing OkHttp request so that its path and query are replaced by generated ones.
 * encode reads the uid query parameter and builds a new path from randomly picked original
 * segments followed by the uid. It also builds a single random-named query parameter whose value
 * carries the host, the uid, an expiry time, the original query and a body flag, encoded with a
 * key made from a random head and the shared salt. If the path or the query comes back empty, the
 * request goes out unchanged. Otherwise the body may also be wrapped, and the HTTP method is kept.
 */
package com.quavatro.cyvozo.ikrequestobfuscation;

import android.text.TextUtils;

import com.quavatro.cyvozo.logger.IKLog;

import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.RequestBody;

import java.util.Base64;
import java.util.List;
import java.util.Random;

public class RequestEncoder {

    /**
     * A missing or empty uid, or the literal "null" in any case, becomes "0", so the path and the
     * encoded query always carry a uid.
     */
    private String getQueryUid(HttpUrl serverUrl) {
        String uid = serverUrl.queryParameter("uid");
        return TextUtils.isEmpty(uid) || "null".equalsIgnoreCase(uid) ? "0" : uid;
    }

    public Request encode(Request oldRequest, boolean encodeBody) {
        HttpUrl serverUrl = oldRequest.url();
        RequestBody body = oldRequest.body();

        String uid = getQueryUid(serverUrl);

        String randomPath = genRandomPath(serverUrl, uid);
        String encodeQuery = genEncodeQueries(serverUrl, uid, encodeBody);
        // without an obfuscated path and query the original request is sent unchanged
        if (TextUtils.isEmpty(encodeQuery) || TextUtils.isEmpty(randomPath)) {
            return oldRequest;
        }

        // genEncodedBody keeps a null body null, so bodiless requests such as GET stay bodiless.
        RequestBody data = encodeBody ? genEncodedBody(body) : body;

        Request.Builder builder = oldRequest.newBuilder();
        HttpUrl.Builder urlBuilder = serverUrl.newBuilder();
        urlBuilder.encodedPath(randomPath);
        urlBuilder.encodedQuery(encodeQuery);
        builder.url(urlBuilder.build());
        // Setting the method again with the possibly wrapped body keeps the original HTTP verb.
        builder.method(oldRequest.method(), data);

        return builder.build();
    }

    /**
     * Returns "name=value", or "" if the MD5, Rc4 or Base64 step fails. A 16-letter seed is split
     * up: characters 0-7 are the head that seeds the key, and characters 8-11 and 12-15 become two
     * fields of the plaintext.
     */
    public String genEncodeQueries(HttpUrl serverUrl, String uid, boolean hasData) {
        String seed = Utils.genRandomLowerString(16);
        String head = seed.substring(0, 8);
        IKLog.i(InKeRequestObfuscation.TAG, "request url head = " + head);

        byte[] key = Utils.md5(head + InKeRequestObfuscation.salt);
        if (key == null) {
            IKLog.w(InKeRequestObfuscation.TAG, "request url key md5 failed");
            return "";
        }

        // Example: seed "abcdefghijklmnop", host a.com, uid 7, now 1000 s, query x=1, with data
        // gives "a.com#7#ijkl#1300#mnop#x=1#1". With no query, query() is null and is formatted as
        // "null".
        String origin = String.format("%s#%s#%s#%s#%s#%s#%s", serverUrl.host(), uid, seed.substring(8, 12),
                System.currentTimeMillis() / 1000 + 300, seed.substring(12, 16), serverUrl.query(), hasData ? "1" : "0");
        byte[] data = Utils.rc4(origin, key);
        if (data == null) {
            IKLog.w(InKeRequestObfuscation.TAG, "request url data rc4 failed");
            return "";
        }

        // The URL-safe alphabet avoids '+' and '/', but this encoder keeps '=' padding.
        String base64Data = Base64.getUrlEncoder().encodeToString(data);
        if (TextUtils.isEmpty(base64Data)) {
            IKLog.w(InKeRequestObfuscation.TAG, "request url data base64 failed");
            return "";
        }

        String queryName = Utils.genRandomLowerString(1, 5);
        // The head is spliced in after the first four Base64 characters behind a fixed "10", so it
        // sits at offsets 4-11. For example, "QUJDREVG" with head abcdefgh becomes
        // "QUJDabcdefgh10REVG".
        String queryValue = base64Data.substring(0, 4) + head + "10" + base64Data.substring(4);
        return queryName + "=" + queryValue;
    }

    public RequestBody genEncodedBody(RequestBody body) {
        return body == null ? null : new EncodedRequestBody(body);
    }

    /**
     * Builds "/first/second/uid". With three or more segments it uses two segments at different
     * random indexes. With one or two segments it uses a random segment plus 1-6 random letters.
     * With none it uses 3-7 letters and then 1-8 letters.
     */
    public String genRandomPath(HttpUrl serverUrl, String uid) {
        StringBuilder path = new StringBuilder("/");
        List<String> segments = serverUrl.pathSegments();
        int size = segments.size();
        if (size > 2) {
            Random rd = new Random();
            int index1 = rd.nextInt(size);
            int index2 = rd.nextInt(size);
            // Colliding indexes are moved apart by shifting index2 up, or down when it is at the
            // last index. For example, size 3 with both indexes at 2 gives index2 = 1.
            if (index1 == index2) {
                if ((index2 + 1) < size) {
                    index2 += 1;
                } else {
                    index2 -= 1;
                }
            }

            path.append(segments.get(index1)).append('/').append(segments.get(index2));
        } else if (size > 0) {
            int index = new Random().nextInt(size);
            path.append(segments.get(index)).append('/').append(Utils.genRandomLowerString(1, 6));
        } else {
            path.append(Utils.genRandomLowerString(3, 7)).append('/').append(Utils.genRandomLowerString(1, 8));
        }
        path.append("/").append(uid);
        return path.toString();
    }
}
