package com.quavatro.cyvozo.ikrequestobfuscation;

import com.quavatro.cyvozo.logger.IKLog;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicBoolean;

public final class InKeRequestObfuscation implements Interceptor {
    public static final String version = "10";
    public static final String TAG = Constants.TAG;
    public static final String salt = Constants.salt;
    /**
     * Off by default; no request is changed until setGlobalEnable(true).
     */
    public static final AtomicBoolean isGlobalEnable = new AtomicBoolean(false);
    final public static RequestEncoder mRequestEncoder = new RequestEncoder();
    final public static ResponseDecoder mResponseDecoder = new ResponseDecoder();
    /**
     * A copy-on-write set, so hosts can be added from any thread while requests are being checked.
     * Lookups use exact string equality.
     */
    final public static CopyOnWriteArraySet<String> mBizObfuscationHost = new CopyOnWriteArraySet<>();

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request originalRequest = chain.request();

        if (enableObfuscation(chain)) {
            boolean bodyEnableState = enableBodyObfuscation(chain);
            Request processedRequest = encodeRequest(originalRequest, bodyEnableState);
            IKLog.i(TAG, String.format("encodeUrl(bodyEncode=%s) %s ===>> %s", bodyEnableState, originalRequest.url().toString(), processedRequest.url().toString()));

            Response response = chain.proceed(processedRequest);
            response = decodeResponse(response);
            return response;
        } else {
            return chain.proceed(originalRequest);
        }
    }

    public static void setGlobalEnable(boolean enable) {
        // compareAndSet from the opposite value changes and logs the flag only on an actual
        // change. Setting the value it already has does nothing.
        if (isGlobalEnable.compareAndSet(!enable, enable)) {
            IKLog.i(TAG, "setGlobalEnable: " + enable);
        }
    }

    private boolean enableObfuscation(Chain chain) {
        return isGlobalEnable.get() && enableUrlObfuscation(chain);
    }

    private boolean enableUrlObfuscation(Chain chain) {
        try {
            HttpUrl requestUrl = chain.request().url();

            String host = requestUrl.host();

            boolean hit = DefaultRules.isHitHost(requestUrl)
                    || DefaultRules.isTrackHost(requestUrl)
                    || DefaultRules.isUploadHost(requestUrl)
                    || mBizObfuscationHost.contains(host);

            return hit && DefaultRules.hasAtomQuery(requestUrl);
        } catch (Exception e) {
            return false;
        }
    }

    private Request encodeRequest(Request request, boolean encodeBody) {
        return mRequestEncoder.encode(request, encodeBody);
    }

    private boolean enableBodyObfuscation(Chain chain) {
        try {
            Request req = chain.request();
            String method = req.method();
            RequestBody body = req.body();
            // PUT bodies are never encoded, though the URL of a PUT may still be.
            if ("put".equalsIgnoreCase(method)) {
                return false;
            }
            HttpUrl requestUrl = req.url();
            boolean hasAtom = DefaultRules.hasAtomQuery(requestUrl);
            if (!hasAtom) {
                return false;
            }
            boolean uploadState = DefaultRules.isUploadHost(requestUrl);
            boolean trackHost = DefaultRules.isTrackHost(requestUrl);

            // A contentLength of -1 (unknown) or 0 leaves the body as is, as do tracking and
            // upload requests.
            return !trackHost && !uploadState && body != null && body.contentLength() > 0;
        } catch (Exception e) {
            return false;
        }
    }

    private Response decodeResponse(Response resp) throws IOException {
        return mResponseDecoder.decode(resp);
    }

    public static void addBizObfuscationHost(String host) {
        // Matched exactly against HttpUrl.host(), which OkHttp lower-cases, so hosts should be
        // registered in lower case.
        mBizObfuscationHost.add(host);
    }
}
