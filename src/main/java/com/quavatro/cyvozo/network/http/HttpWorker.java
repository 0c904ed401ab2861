/*
 * Sends HTTP requests described by an IParamEntity and delivers the parsed result as an RxJava
 * Observable that ends on the Android main thread. The public get, post and put overloads record
 * the method in mReqType and lead into req. req builds a URLBuilder on an io thread, lets
 * reqOKHttp pick a cache strategy, and maps each raw NetWorkResultEntity into the caller's
 * responser through parserResponseTransformer. reqNetWork chooses the request body, can
 * AES-encrypt POST bodies, and signs GET and POST requests by adding headers to the builder's
 * header map. mReqType, mCacheType and mUiProgressRequestListener are written by the entry points
 * but read only when the returned Observable is subscribed, so a second request started on the
 * same instance before then changes what the first one sends.
 */
package com.quavatro.cyvozo.network.http;

import android.content.Context;
import android.text.TextUtils;

import com.google.common.base.Joiner;
import com.quavatro.cyvozo.json.Jsons;
import com.quavatro.cyvozo.network.builder.DefaultURLBuilder;
import com.quavatro.cyvozo.network.builder.URLBuilder;
import com.quavatro.cyvozo.network.builder.URLBuilderFactory;
import com.quavatro.cyvozo.network.builder.URLBuilderHelper;
import com.quavatro.cyvozo.network.cache.HttpCache;
import com.quavatro.cyvozo.network.collection.Tuple3;
import com.quavatro.cyvozo.network.http.param.IParamEntity;
import com.quavatro.cyvozo.network.http.param.ParamEntityInternal;
import com.quavatro.cyvozo.network.http.priority.Priority;
import com.quavatro.cyvozo.network.http.responser.AbstractResponser;
import com.quavatro.cyvozo.network.http.responser.RspInkeDefault;
import com.quavatro.cyvozo.network.upload.ProgressHelper;
import com.quavatro.cyvozo.network.utils.AESUtils;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import okio.BufferedSink;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public final class HttpWorker {
    public final String TAG = HttpWorker.class.getSimpleName();

    /**
     * Method codes stored in mReqType. The body-format code from builder.getReqType() is a
     * separate value that reqNetWork compares against the same numbers.
     */
    public final byte GET = 0;
    public final byte POST = 1;
    public final byte PUT = 2;

    /**
     * Parameter name whose value, if it is a String, becomes the AES key for POST body encryption.
     * For non-GET requests reqNetWork removes it from the params before building the body.
     */
    public static final String AESKEY_KEY = "aesKey";

    public Context mContext;
    /**
     * Optional upload progress listener from the latest req call. It wraps the request body and
     * receives onFailure when the pipeline errors.
     */
    public ProgressListener mUiProgressRequestListener;

    /**
     * Cache strategy from the latest req call: 0 is network only, 1 is cache then network, 2 is
     * network with cache fallback, 3 is cache when fresh enough, otherwise network. Any non-zero
     * value also enables saving successful network results.
     */
    public byte mCacheType;
    public byte mReqType;

    /**
     * Returns the AES ciphertext of the JSON body, or null to leave the body unencrypted. It
     * returns null when the method is not POST, the body is empty, the key is not a non-empty
     * String, the builder lacks an RSA public key or header map, encryption yields nothing, or
     * anything throws. On success it RSA-encrypts the AES key with the builder's public key and
     * puts it in the SecurityKey header, so the header map changes as a side effect.
     */
    private String encryptAES(Object aesKey, String body, URLBuilder builder) {
        if (mReqType != POST) return null;

        if (TextUtils.isEmpty(body) || !(aesKey instanceof String) || builder == null || TextUtils.isEmpty(builder.getRSAPublicKey()) || builder.getHeaderMap() == null) {
            return null;
        }

        String data = (String) aesKey;
        String mipKey = builder.getRSAPublicKey();

        try {
            if (data.isEmpty()) return null;

            String replaceBody = AESUtils.encryptAES(body, data);
            if (!TextUtils.isEmpty(replaceBody)) {
                // The character class matches whitespace and the asterisk, so every such character
                // is stripped from the ciphertext. The RSA-encrypted key below gets the same
                // treatment.
                replaceBody = replaceBody.replaceAll("[\\s*\t\n\r]", "");
                String securityKey = AESUtils.encryptRSA(data, mipKey).replaceAll("[\\s*\t\n\r]", "");

                builder.getHeaderMap().put("SecurityKey", securityKey);

                return replaceBody;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    public interface OnResponseCallback {
        void onResponseCallback(AbstractResponser parser);
    }

    /**
     * Process-wide hook shared by every instance. req invokes it with each result before switching
     * to the main thread, so it runs on a background scheduler thread.
     */
    public static OnResponseCallback s_mOnResponseCallback = null;

    /**
     * Despite the name, each call constructs a new instance, so callers using it never share the
     * per-request fields.
     */
    public static synchronized HttpWorker getInstace(Context context) {
        return new HttpWorker(context);
    }

    // 初始化
    public HttpWorker(Context context) {
        mContext = context;
    }

    public static void setOnResponseCallback(OnResponseCallback callback) {
        s_mOnResponseCallback = callback;
    }

    /**
     * Persists the raw JSON under the builder's cache key only when the JSON is non-empty and the
     * parsed responser reports success. Save failures are swallowed, so a cache error does not
     * fail the request.
     */
    private <T extends AbstractResponser> void saveCache(T obj, URLBuilder builder, String resultJsonStr) {
        if (TextUtils.isEmpty(resultJsonStr)) {
            return;
        }
        try {
            if (obj.isSuccess()) {
                HttpCache.saveCache(builder.getCacheKey(), resultJsonStr);
            }
        } catch (Exception e) {
            String message = "saveCache: " + e.getMessage();
        }
    }

    public void clearCache() {
        HttpCache.destroyCache();
    }

    /**
     * Wraps whatever HttpCache holds for the key in a result entity and flags it as cached. The
     * flag keeps parserResponseTransformer from saving it again and lets strategy 3 apply its age
     * check.
     */
    private NetWorkResultEntity getNetWorkCacheResultEntity(String cacheKey) {
        NetWorkResultEntity cache = NetWorkResultHelper.crateCacheEntity(HttpCache.getCache(cacheKey));
        cache.isCache = true;
        return cache;
    }


    //尝试缓存响应的数据转化为输出响应的Observable
    private <T extends AbstractResponser> Observable.Transformer<NetWorkResultEntity, T> parserResponseTransformer(final T responser, final URLBuilder builder) {
        // Every emitted entity mutates the same responser object and re-emits it, so with strategy
        // 1 the cached result and then the network result arrive as one instance with its fields
        // overwritten. A transport failure only sets isSuccess and errorMessage; a transport
        // success parses the JSON, which then decides isSuccess.
        return new Observable.Transformer<NetWorkResultEntity, T>() {
            @Override
            public Observable<T> call(Observable<NetWorkResultEntity> networkResultEntityObservable) {
                Observable<T> map = networkResultEntityObservable.map(new Func1<NetWorkResultEntity, T>() {
                    @Override
                    public T call(NetWorkResultEntity resultEntity) {
                        T re = responser;
                        if (!resultEntity.isOkHttpSuccess) {
                            re.isSuccess = false;
                            re.errorMessage = resultEntity.errorMessage;
                        } else {
                            re.setHeaders(resultEntity.headers);
                            re.parser(resultEntity.resultJsonStr);
                            re.setCache(resultEntity.isCache);
                            re.setHeaders(resultEntity.headers);
                        }
                        // Only fresh network results are written back, and only when caching is
                        // on, so replaying a cached entity never rewrites the cache with itself.
                        if (!resultEntity.isCache && re.isSuccess() && mCacheType != 0) {
                            saveCache(re, builder, resultEntity.resultJsonStr);
                        }
                        return re;
                    }
                });

                return map;
            }
        };
    }


    private Observable<NetWorkResultEntity> reqCache(final URLBuilder builder) {
        // fromCallable defers the cache read until subscription, which lets concat order it
        // against the network call. The filter drops a missing or empty entry, so the stream
        // completes without emitting and concat moves on.
        return Observable.fromCallable(new Callable<NetWorkResultEntity>() {
            @Override
            public NetWorkResultEntity call() throws Exception {
                String cacheKey = builder.getCacheKey();
                return getNetWorkCacheResultEntity(cacheKey);
            }
        }).filter(new Func1<NetWorkResultEntity, Boolean>() {
            @Override
            public Boolean call(NetWorkResultEntity resultEntity) {
                return resultEntity != null && !TextUtils.isEmpty(resultEntity.resultJsonStr);
            }
        });
    }

    //创建网络请求的Observable
    private <T extends AbstractResponser> Observable<NetWorkResultEntity> reqNetWork(final URLBuilder builder) {
        Observable<NetWorkResultEntity> retObservable = null;

        // GET puts both common and request params into the query string and signs it with an empty
        // body text.
        if (mReqType == GET) {
            String urlStr = URLBuilderHelper.ins().getUrlStr(builder.getUrl(), builder.getCommonParams(), builder.getParams());

            if (builder.getParams().containsKey("uid")) {
                String message = "Found invalid req : " + builder.getUrl();
            }

            sign(urlStr, "", builder);
            retObservable = OkHttpWorker.getObservable(urlStr, builder.getHeaderMap(), builder.isReTry(), builder.getRetryStrategy(), builder.getPriority());
            retObservable = retObservable.subscribeOn(Schedulers.io());
        } else {


            String mapForJson = "";
            Map<String, Object> params = builder.getParams();
            Object aesKey = null;
            // Removing the key before any body is built keeps it out of the payload; the removed
            // value is handed to encryptAES below.
            if (params != null) {
                aesKey = params.remove(AESKEY_KEY);
            }
            RequestBody body = null;
            // Body encoding follows builder.getReqType(), not mReqType: 1 is JSON, 0 is form body,
            // 2 is form-data, 3 is stream, 4 is bytes, 6 is string, 5 is JSON array, 7 is an empty
            // body with no content type. Only 1 and 0 also fill mapForJson, so with the other
            // encodings encryption is skipped and the signature covers an empty body text.
            if (POST == builder.getReqType()) {
                body = MapParamsConverter.map2ForJSON(builder.getParams());
                if (params != null && params.size() > 0) {
                    mapForJson = Jsons.toJson(params);
                }
            } else if (builder.getReqType() == 0) {

                body = MapParamsConverter.map2ForBody(builder.getParams());
                if (params != null && params.size() > 0) {
                    mapForJson = Jsons.toJson(params);
                }
            } else if (PUT == builder.getReqType()) {
                body = MapParamsConverter.map2FormData(builder.getParams());
            } else if (3 == builder.getReqType()) {
                body = MapParamsConverter.map2Stream(builder.getParams());
            } else if (4 == builder.getReqType()) {
                body = MapParamsConverter.byte2ForBody(builder.getParams());
            } else if (6 == builder.getReqType()) {
                body = MapParamsConverter.stringForBody(builder.getParams());
            } else if (5 == builder.getReqType()) {
                body = MapParamsConverter.map2ForJSONArray(builder.getParams());
            } else if (7 == builder.getReqType()) {

                body = new RequestBody() {
                    @Override
                    public MediaType contentType() {
                        return null;
                    }

                    @Override
                    public void writeTo(BufferedSink sink) throws IOException {

                    }
                };
            }

            // The progress listener wraps the encoded body built above; if encryption replaces the
            // body further down, the replacement is sent without this wrapper.
            ProgressListener tui = mUiProgressRequestListener;
            if (tui != null)
                body = ProgressHelper.addProgressRequestListener(body, tui);

            // POST sends params in the body, so the URL carries only common params. Encryption
            // runs before sign because it adds the SecurityKey header and swaps mapForJson for the
            // ciphertext, so the signature covers the text actually sent.
            if (POST == mReqType) {
                String bodyDescription = "call: body" + body.toString();
                String urlStr = URLBuilderHelper.ins().getUrlStr(builder.getUrl(), builder.getCommonParams());


                String aes = encryptAES(aesKey, mapForJson, builder);
                if (!TextUtils.isEmpty(aes)) {
                    body = RequestBody.create(OkHttpWorker.TEXT, aes);
                    mapForJson = aes;
                }
                sign(urlStr, mapForJson, builder);
                retObservable = OkHttpWorker.postObservable(urlStr, body, builder.getHeaderMap(), builder.isReTry(), builder.getRetryStrategy(), builder.getPriority());
                retObservable = retObservable.subscribeOn(Schedulers.io());
            } else if (PUT == mReqType) {
                String bodyDescription = "call: body" + body.toString();
                String urlStr = URLBuilderHelper.ins().getUrlStr(builder.getUrl(), builder.getCommonParams());
                // PUT passes the URL through the builder's own urlEncryption and is not signed,
                // since sign returns early for PUT.
                urlStr = builder.urlEncryption(urlStr);
                retObservable = OkHttpWorker.putObservable(urlStr, body, builder.getHeaderMap(), builder.isReTry(), builder.getRetryStrategy(), builder.getPriority());
                retObservable = retObservable.subscribeOn(Schedulers.io());
            } else {
                // This runs inside req's flatMap, so onErrorReturn turns it into a failed
                // responser instead of an error reaching the subscriber.
                throw new IllegalArgumentException("不能识别的请求类型");
            }

        }

        return retObservable;
    }

    //发起请求网络
    private <T extends AbstractResponser> Observable<T> reqOKHttp(final URLBuilder builder, final T responser) {
        Observable<T> retObservable = null;
        // Strategy 1 emits the cached result first when one exists and then the network result, so
        // subscribers and callbacks may fire twice.
        if (1 == mCacheType) {
            //优先缓存
            retObservable = Observable.concat(reqCache(builder), reqNetWork(builder)).compose(this.<T>parserResponseTransformer(responser, builder));
        } else if (2 == mCacheType) {
            // Strategy 2 tries the network first. firstOrDefault takes the first parsed result
            // that succeeded or came from cache, so a successful network response ends the stream
            // before the cache is read, and a failed one falls through to the cache. If neither
            // qualifies, the responser is emitted in whatever state the last parse left it.
            retObservable = Observable
                    .concat(reqNetWork(builder), reqCache(builder))
                    .compose(this.<T>parserResponseTransformer(responser, builder))
                    .firstOrDefault(responser, new Func1<T, Boolean>() {
                        @Override
                        public Boolean call(T result) {
                            return result.isSuccess() || result.isCache();
                        }
                    });
        } else if (3 == mCacheType) {
            // Strategy 3 filters raw entities before parsing: any network entity is accepted, but
            // a cached one only if it is younger than getCacheTimeout() milliseconds. With a 60000
            // ms timeout, an entry saved 30 s ago is used and the network is never subscribed; one
            // saved 90 s ago is skipped and the network request runs.
            retObservable = Observable
                    .concat(reqCache(builder), reqNetWork(builder))
                    .takeFirst(new Func1<NetWorkResultEntity, Boolean>() {
                        @Override
                        public Boolean call(NetWorkResultEntity resultEntity) {
                            if (resultEntity != null && !resultEntity.isCache) {
                                return true;
                            }
                            if (resultEntity != null && !TextUtils.isEmpty(resultEntity.resultJsonStr) &&
                                    (System.currentTimeMillis() - resultEntity.time) < builder.getCacheTimeout()) {
                                return true;
                            }

                            return false;
                        }
                    }).compose(this.<T>parserResponseTransformer(responser, builder));
        } else {
            // Strategy 0 and any unrecognized value go straight to the network.
            retObservable = reqNetWork(builder).compose(this.<T>parserResponseTransformer(responser, builder));
        }
        return retObservable;
    }

    public Call downLoad(String url, String fileCachePath, ProgressListener listener) {
        return OkHttpWorker.downLoad(url, fileCachePath, listener);
    }


    public <E> Observable<RspInkeDefault<E>> get(String url, RspInkeDefault<E> responser) {
        return get(url, responser, new DefaultURLBuilder());
    }

    public <E> Observable<RspInkeDefault<E>> post(String url, RspInkeDefault<E> responser) {
        return post(url, responser, new DefaultURLBuilder());
    }


    /**
     * Parses the query of the url into the params map, so parameters may be given inline in the
     * URL.
     */
    public <E> Observable<RspInkeDefault<E>> get(String url, RspInkeDefault<E> responser, URLBuilder builder) {
        Map<String, String> params = URLBuilderHelper.getParamsMap(url);
        return get(url, params, Priority.NORMAL, responser, builder);
    }

    public <E> Observable<RspInkeDefault<E>> post(String url, RspInkeDefault<E> responser, URLBuilder builder) {
        return post(url, null, Priority.NORMAL, responser, builder);
    }

    public <E> Observable<RspInkeDefault<E>> get(String url, Map<String, String> paramsMap, RspInkeDefault<E> responser) {
        return get(url, paramsMap, Priority.NORMAL, responser, new DefaultURLBuilder());
    }

    public <E> Observable<RspInkeDefault<E>> post(String url, Map<String, String> paramsMap, RspInkeDefault<E> responser) {
        return post(url, paramsMap, Priority.NORMAL, responser, new DefaultURLBuilder());
    }

    public <E> Observable<RspInkeDefault<E>> get(String url, Map<String, String> paramsMap, Priority priority, RspInkeDefault<E> responser, URLBuilder builder) {
        return get(url, paramsMap, priority, (byte) 0, responser, builder);
    }

    public <E> Observable<RspInkeDefault<E>> post(String url, Map<String, String> paramsMap, Priority priority, RspInkeDefault<E> responser, URLBuilder builder) {
        // The url-based entry points wrap url, priority and builder into a ParamEntityInternal, so
        // every overload ends in the IParamEntity-based req.
        IParamEntity paramEntity = new ParamEntityInternal();
        ((ParamEntityInternal) paramEntity).paramsMap = paramsMap;
        ((ParamEntityInternal) paramEntity).path = URLBuilderFactory.buildParamEntityPath(url, priority, builder);
        return post(paramEntity, responser);
    }

    /**
     * This overload sets mReqType to GET before sending the request.
     */
    public <E> Observable<RspInkeDefault<E>> get(String url, Map<String, String> paramsMap, Priority priority, byte cacheType, RspInkeDefault<E> responser, URLBuilder builder) {
        IParamEntity paramEntity = new ParamEntityInternal();
        ((ParamEntityInternal) paramEntity).paramsMap = paramsMap;
        ((ParamEntityInternal) paramEntity).path = URLBuilderFactory.buildParamEntityPath(url, priority, builder);
        mReqType = GET;
        return req(paramEntity, responser, null, null, cacheType);
    }

    public <E> Observable<RspInkeDefault<E>> post(IParamEntity paramEntity, RspInkeDefault<E> resperser) {
        return post(paramEntity, resperser, null);
    }

    public <E> Observable<RspInkeDefault<E>> get(IParamEntity paramEntity, RspInkeDefault<E> responser) {
        return get(paramEntity, responser, null);
    }

    public <E> Observable<RspInkeDefault<E>> post(IParamEntity paramEntity, RspInkeDefault<E> responser, NetworkCallback<RspInkeDefault<E>> callback) {
        // Overloads without a cacheType pass 0, which means network only and no cache writes.
        return post(paramEntity, responser, callback, (byte) 0);
    }

    public <E> Observable<RspInkeDefault<E>> get(IParamEntity paramEntity, RspInkeDefault<E> responser, NetworkCallback<RspInkeDefault<E>> callback) {
        return get(paramEntity, responser, callback, (byte) 0);
    }


    public <E> Observable<RspInkeDefault<E>> post(IParamEntity paramEntity, RspInkeDefault<E> responser, NetworkCallback<RspInkeDefault<E>> callback, byte cacheType) {
        mReqType = POST;
        return req(paramEntity, responser, callback, null, cacheType);
    }


    public <E> Observable<RspInkeDefault<E>> get(IParamEntity paramEntity, RspInkeDefault<E> responser, NetworkCallback<RspInkeDefault<E>> callback, byte cacheType) {
        mReqType = GET;
        return req(paramEntity, responser, callback, null, cacheType);
    }

    public <E> Observable<RspInkeDefault<E>> post(IParamEntity paramEntity, RspInkeDefault<E> responser, NetworkCallback<RspInkeDefault<E>> callback, ProgressListener listener, byte cacheType) {
        mReqType = POST;
        return req(paramEntity, responser, callback, listener, cacheType);
    }

    @Deprecated
    public <T extends AbstractResponser> Observable<T> get(IParamEntity paramEntity, final T responser, NetworkCallback<T> callback, byte cacheType) {
        mReqType = GET;
        return req(paramEntity, responser, callback, null, cacheType);
    }

    public <T extends AbstractResponser> Observable<T> post(IParamEntity paramEntity, final T responser, NetworkCallback<T> callback, ProgressListener listener) {
        mReqType = POST;
        return req(paramEntity, responser, callback, listener, (byte) 0);
    }

    @Deprecated
    public <T extends AbstractResponser> Observable<T> post(IParamEntity paramEntity, final T responser, NetworkCallback<T> callback, byte cacheType) {
        mReqType = POST;
        return req(paramEntity, responser, callback, null, cacheType);
    }

    /**
     * PUT takes no cache parameter and always uses strategy 0.
     */
    public <T extends AbstractResponser> Observable<T> put(IParamEntity paramEntity, final T responser, NetworkCallback<T> callback, ProgressListener listener) {
        mReqType = PUT;
        return req(paramEntity, responser, callback, listener, (byte) 0);
    }

    //最主要请求方法
    public <T extends AbstractResponser> Observable<T> req(final IParamEntity paramEntity, final T responser, final NetworkCallback<T> callback, ProgressListener listener, byte cacheType) {
        // reqNetWork and parserResponseTransformer read these fields only after subscription, on
        // the io thread, so another call on this instance before then changes them for this
        // request too.
        this.mCacheType = cacheType;
        this.mUiProgressRequestListener = listener;
        responser.setParamEntity(paramEntity);

        // Nothing runs until subscription. A builder that fails to parse is filtered out, so the
        // Observable completes without emitting and no callback fires.
        Observable<T> retObservable = Observable.just(paramEntity).subscribeOn(Schedulers.io()).map(new Func1<IParamEntity, URLBuilder>() {
            @Override
            public URLBuilder call(IParamEntity paramEntity) {
                //创建请求IParamEntity包装类
                return URLBuilderFactory.build(paramEntity);
            }
        }).filter(new Func1<URLBuilder, Boolean>() {
            @Override
            public Boolean call(URLBuilder urlBuilder) {
                return urlBuilder.isParseSuccess();
            }
        }).flatMap(new Func1<URLBuilder, Observable<T>>() {
            @Override
            public Observable<T> call(final URLBuilder builder) {
                return reqOKHttp(builder, responser);
            }
        }).onErrorReturn(new ThrowableFunc1<T>() {
            @Override
            public T throwableCall(Throwable throwable) {
                // Any error from building, sending or parsing becomes a normal emission. The
                // responser is marked failed with code -1 and a message joining the class name and
                // message with "::", where a null message shows as NULL, e.g.
                // java.io.IOException::NULL.
                responser.errorMessage = throwable.getMessage();
                responser.setErrorCode(-1);
                responser.setErrorMessage(Joiner.on("::").useForNull("NULL").join(throwable.getClass().getName(), throwable.getMessage()));
                responser.setSuccess(false);
                // onFailure gets a null call, and the listener used is whichever one is stored on
                // the instance when the error happens.
                if (mUiProgressRequestListener != null) {
                    mUiProgressRequestListener.onFailure(null, throwable);
                }

                return responser;
            }
        })
                .doOnNext(new Action1<T>() {
                    @Override
                    public void call(T parser) {
                        // The global hook runs before observeOn, so it runs on the background
                        // thread and sees every result, including failures and cached ones.
                        if (s_mOnResponseCallback != null) {
                            s_mOnResponseCallback.onResponseCallback(parser);
                        }

                    }
                }).observeOn(AndroidSchedulers.mainThread());

        // This step runs after observeOn, so NetworkCallback methods are invoked on the main
        // thread. With strategy 1 they may run once for the cached result and again for the
        // network result.
        return retObservable.doOnNext(new Action1<T>() {
            @Override
            public void call(T parser) {

                if (callback != null) {

                    if (parser.isSuccess()) {
                        callback.onSuccess(parser);
                    } else if (!parser.isCache()) {
                        //本地没有缓存 下发Fail
                        callback.onFail(parser.getErrorCode(), parser.errorMessage);
                    } else {
                        callback.onFail(parser.getErrorCode(), parser.errorMessage);
                    }

                }
            }
        });
    }


    /**
     * Adds Authorization and Client-TimeStamp headers for GET and POST only. It also needs secret
     * info whose three parts, used as AES key, client id and private key, are all non-empty;
     * otherwise the request goes out unsigned.
     */
    private void sign(String uri, String postText, URLBuilder builder) {
        if (mReqType != GET && mReqType != POST) {
            return;
        }
        if (builder == null || builder.getSecretInfo() == null || builder.getHeaderMap() == null) {
            return;
        }

        Tuple3<String, String, String> secretInfo = builder.getSecretInfo();
        String aesKey = secretInfo.getFirst();
        String clientId = secretInfo.getSecond();
        String privateKey = secretInfo.getThird();

        if (TextUtils.isEmpty(aesKey) || TextUtils.isEmpty(clientId) || TextUtils.isEmpty(privateKey)) {
            return;
        }

        if (postText == null) {
            postText = "";
        }
        String method = "get";
        if (mReqType == POST) {
            method = "post";
        }
        // The same millisecond timestamp feeds the signature and is sent in Client-TimeStamp, so
        // both headers come from this one value.
        String timestamp = String.valueOf(System.currentTimeMillis());

        // Only the query part of the uri enters the signature, together with the body text and the
        // lowercase method name.
        String sign = URLBuilderHelper.sign(aesKey, postText, method, timestamp, URLBuilderHelper.getUrlQuery(uri), privateKey);
        if (TextUtils.isEmpty(sign)) {
            return;
        }
        LinkedHashMap<String, String> headerMap = builder.getHeaderMap();
        // The header value is InkeV1 followed by clientId:signature, e.g. "InkeV1 abc:XYZ" for
        // client abc and signature XYZ.
        String Authorization = "InkeV1 " + clientId + ":" + sign;

        headerMap.put("Authorization", Authorization);
        headerMap.put("Client-TimeStamp", timestamp);
    }


}
