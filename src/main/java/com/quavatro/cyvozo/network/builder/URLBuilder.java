package com.quavatro.cyvozo.network.builder;

import com.quavatro.cyvozo.network.collection.Tuple3;
import com.quavatro.cyvozo.network.http.priority.Priority;
import com.quavatro.cyvozo.network.http.retry.RetryStrategy;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What HttpWorker needs to send one request: its URL, query and body parameters, headers, body
 * encoding, cache and retry settings, and the secrets for signing.
 */
public interface URLBuilder {

    /**
     * Names the request a parameter entity stands for: a full {@link #url()}, or a {@link #urlKey()}
     * the builder resolves to a URL, and the builder class that turns the entity into a request.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.TYPE)
    @interface Path {
        String url() default "";

        String urlKey() default "";

        Class<? extends URLBuilder> builder();
    }

    String getUrl();

    /**
     * Parameters appended to the query of every request.
     */
    Map<String, String> getCommonParams();

    /**
     * The request's own parameters: the query of a GET, the body of the other methods.
     */
    Map<String, Object> getParams();

    /**
     * The headers sent; the same map on every call, so headers added to it are sent.
     */
    LinkedHashMap<String, String> getHeaderMap();

    String getCacheKey();

    /**
     * How long, in milliseconds, a cached response counts as fresh.
     */
    long getCacheTimeout();

    boolean isReTry();

    RetryStrategy getRetryStrategy();

    Priority getPriority();

    /**
     * The body encoding: 0 text, 1 JSON, 2 multipart form, 3 file stream, 4 bytes, 5 JSON array,
     * 6 string, 7 empty.
     */
    byte getReqType();

    String urlEncryption(String url);

    /**
     * false when no URL could be found for the entity; the request is then dropped.
     */
    boolean isParseSuccess();

    /**
     * aes key (bundle id), client id and private key for the request signature; null sends the
     * request unsigned.
     */
    Tuple3<String, String, String> getSecretInfo();

    String getRSAPublicKey();
}
