/*
 * Routes the app's HTTP traffic through one shared OkHttpClient held by the singleton sInstance.
 * init(Context) builds that client with two interceptors, a disk cache, timeouts and SSL settings.
 * Every request method first calls initIfNeed, so a missing init falls back to the current
 * Application. GET and POST calls turn a BaseRequest into an OkHttp Request through buildRequest,
 * enqueue it, and pass the body to one of three callback styles as text, bytes, a BaseResponse
 * result entity or a JSON-parsed bean. PUT uploads go through buildPutRequest and report progress
 * and completion to a ProgressListenerV3, with older listener types adapted onto it.
 */
package com.wellara.core.network;

import android.app.Application;
import android.content.Context;
import android.os.Environment;

import com.wellara.core.network.api.NetworkCallbackV2;
import com.wellara.core.network.api.NetworkCallbackV3;
import com.wellara.core.network.api.ProgressListenerV3;
import com.wellara.core.network.http.ProgressListener;
import com.wellara.core.network.http.ProgressListenerV2;
import com.wellara.core.network.http.ProgressRequestBody;
import com.wellara.core.network.http.Progressive;
import com.wellara.core.network.http.RequestBodyConvert;
import com.wellara.core.network.http.UploadRequest;
import com.wellara.core.network.model.BaseRequest;
import com.wellara.core.network.model.BaseResponse;
import com.wellara.core.network.utils.NetworkLogger;
import com.wellara.core.network.utils.ReflectUtils;
import com.wellara.core.network.utils.SSLFactory;
import com.quavatro.cyvozo.iknetworksigner.IKSecureSignInterceptor;
import com.quavatro.cyvozo.ikrequestobfuscation.InKeRequestObfuscation;
import com.quavatro.cyvozo.json.Jsons;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Cache;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.nio.charset.UnsupportedCharsetException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okio.Buffer;
import okio.BufferedSource;

/**
 * No constructor is declared, so the implicit public one remains and other instances can be
 * created beside sInstance, each with its own client field.
 */
public class IKNetworkManager {
    /**
     * Shared by all request methods and volatile, so a client set by init on one thread is seen by
     * calls made on other threads. It is null until init or initIfNeed succeeds, and every request
     * method reports INIT_STATE_EXCEPTION while it stays null. Being public, it can also be
     * replaced directly without the logging in init(OkHttpClient).
     */
    public volatile OkHttpClient mOkHttpClient;
    public static final IKNetworkManager sInstance;

    /**
     * Failure codes passed to callbacks. HTTP_EXCEPTION covers a transport failure or an
     * unreadable byte body. RESULT_EXCEPTION is used only for a non-2xx PUT response.
     * PARSE_EXCEPTION means a needParse body could not become the expected type.
     * BUILD_REQUEST_EXCEPTION means no Request was built, and INIT_STATE_EXCEPTION means there is
     * no client.
     */
    public static final int HTTP_EXCEPTION = 1001;
    public static final int RESULT_EXCEPTION = 1002;
    public static final int PARSE_EXCEPTION = 1003;
    public static final int BUILD_REQUEST_EXCEPTION = 1004;
    public static final int INIT_STATE_EXCEPTION = 1005;

    static {
        // Created eagerly when the class loads, so getInstance never returns null and needs no
        // locking; the client inside it is still null until init runs.
        sInstance = new IKNetworkManager();
    }

    public static IKNetworkManager getInstance() {
        return sInstance;
    }

    /**
     * Chosen per BaseRequest. The get and post methods fill in GET or POST only when reqType is
     * null. buildRequest builds nothing for PUT, because uploads use putAsyncHttp with an
     * UploadRequest instead.
     */
    public enum REQ_TYPE {
        GET, POST, PUT
    }

    /**
     * Selects how buildRequest encodes a POST body through RequestBodyConvert; GET requests ignore
     * it.
     */
    public enum BUILD_TYPE {
        FORM_DATA, BYTE, JSON, TEXT
    }

    public OkHttpClient getClient() {
        return mOkHttpClient;
    }

    /**
     * Builds the default client from a Context, and a null context only logs. OkHttp runs
     * application interceptors in the order they are added, so the signing interceptor sees each
     * outgoing request before the second one does.
     */
    public void init(Context context) {
        if (context == null) {
            NetworkLogger.e("context is null.");
            return;
        }

        // Once a client exists, a second call is ignored; init(OkHttpClient) is the only way to
        // replace it.
        if (mOkHttpClient != null) {
            NetworkLogger.w("IKNetworkManager has already been initialized.");
            return;
        }

        NetworkLogger.i("IKNetworkManager init");

        // Cache directory: the external cache when external storage is mounted, otherwise the
        // internal cache. getExternalCacheDir can still return null, so the files directory is the
        // last fallback and the Cache below gets a non-null path.
        File cacheFilePath = null;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            cacheFilePath = context.getExternalCacheDir();
        } else {
            cacheFilePath = context.getCacheDir();
        }
        if (cacheFilePath == null) {
            cacheFilePath = context.getFilesDir();
        }
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.addInterceptor(new IKSecureSignInterceptor(context));
        builder.addInterceptor(new InKeRequestObfuscation());
        // Connect timeout is 15 seconds, and read and write timeouts are 20 seconds each.
        builder.connectTimeout(15, TimeUnit.SECONDS);
        builder.readTimeout(20, TimeUnit.SECONDS);
        builder.writeTimeout(20, TimeUnit.SECONDS);
        // 1024 * 1024 * 10 = 10,485,760 bytes, a 10 MiB response cache in the directory chosen
        // above.
        builder.cache(new Cache(cacheFilePath.getAbsoluteFile(), 1024 * 1024 * 10));
        builder.sslSocketFactory(SSLFactory.sslContext.getSocketFactory(), SSLFactory.xtm);
        builder.hostnameVerifier(SSLFactory.DO_VERIFY);

        // Delegates to init(OkHttpClient), so the finished client is published through the single
        // volatile write there.
        init(builder.build());
    }

    /**
     * Replaces any existing client whenever the argument is non-null, with no already-initialized
     * check as in init(Context). A null argument is ignored and the old client is kept. Calls
     * already created keep running on the client that created them.
     */
    public void init(OkHttpClient client) {
        if (client != null) {
            NetworkLogger.i("IKNetworkManager just changed its okhttp client.");
            this.mOkHttpClient = client;
        }
    }

    /**
     * Lazy fallback used at the start of every request method. It asks
     * ActivityThread.currentApplication through reflection and, if an Application comes back, runs
     * init(Context) with it. Any reflection failure is printed and swallowed, which leaves the
     * client null so the caller reports INIT_STATE_EXCEPTION.
     */
    private void initIfNeed() {
        if (mOkHttpClient == null) {
            try {
                // Fall back to the current Application obtained via ActivityThread when init was never called
                Class<?> clazz = Class.forName("android.app.ActivityThread");
                Method currentActivityThread = clazz.getMethod("currentApplication");
                // currentApplication is static, so the receiver is null. A null result, when no
                // Application exists yet, leaves the client null without an error.
                Object object = currentActivityThread.invoke(null, new Object[0]);
                if (object != null) {
                    Application tempCtt = (Application) object;
                    init(tempCtt);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * First callback style, where the value passed to onSuccess depends on flags. With needParse
     * false it is the body String. With needParse true and resp.getType() equal to byte[].class it
     * is the raw bytes. Otherwise resp.parserBody(body) must return true, and
     * resp.getResultEntity() is passed.
     */
    public <T extends BaseResponse> void getAsyncHttp(final BaseRequest req, final T resp, final NetworkCallback callback) {
        initIfNeed();

        // Checked after initIfNeed because that fallback can still leave the client null; with no
        // callback, the problem is only logged.
        if (mOkHttpClient == null) {
            if (callback != null) {
                callback.onFailure(INIT_STATE_EXCEPTION);
            } else {
                NetworkLogger.e("please init IKNetworkManager first!");
            }
            return;
        }
        Request request = null;
        try {
            // The method name only supplies a default, so a request whose reqType is already POST
            // is still sent as POST. req is changed in place, and the default stays on the object
            // afterwards. A null req throws here and is caught below, ending as
            // BUILD_REQUEST_EXCEPTION.
            if (req.reqType == null)
                req.reqType = REQ_TYPE.GET;

            request = buildRequest(req);
        } catch (Throwable e) {

            e.printStackTrace();
        }
        if (request == null) {
            if (callback != null) {
                callback.onFailure(BUILD_REQUEST_EXCEPTION);
            } else {
                NetworkLogger.e("request can not be null!");
            }
            return;
        }
        // enqueue returns at once; both methods of the Callback run later on an OkHttp worker
        // thread, not on the caller's thread.
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) {
                    callback.onFailure(HTTP_EXCEPTION);
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (callback == null) {
                    return;
                }
                // HTTP status is not checked, so a 404 or 500 body goes through the same parsing
                // as a 200. With needParse true and a null resp, the byte branch is skipped and
                // the final check fails, giving PARSE_EXCEPTION.
                if (req.needParse) {
                    if (resp != null && resp.getType() == byte[].class) {
                        byte[] result = getResponseByteBody(response);
                        if (result == null) {
                            callback.onFailure(HTTP_EXCEPTION);
                        } else {
                            callback.onSuccess(result);
                        }
                        return;
                    }

                    String body = getResponseBody(response);

                    // parserBody decides success; a false return is reported as PARSE_EXCEPTION.
                    if (resp != null && resp.parserBody(body)) {
                        callback.onSuccess(resp.getResultEntity());
                    } else {
                        callback.onFailure(PARSE_EXCEPTION);
                    }
                } else {
                    // Unparsed mode passes the decoded text, which is null when the body is
                    // missing or could not be read.
                    String body = getResponseBody(response);

                    callback.onSuccess(body);
                }
            }
        });
    }

    /**
     * Same flow as the NetworkCallback getAsyncHttp, except that a null reqType defaults to POST.
     */
    public <T extends BaseResponse> void postAsyncHttp(final BaseRequest req, final T resp, final NetworkCallback callback) {
        initIfNeed();

        if (mOkHttpClient == null) {
            if (callback != null) {
                callback.onFailure(INIT_STATE_EXCEPTION);
            } else {
                NetworkLogger.e("please init IKNetworkManager first!");
            }
            return;
        }

        Request request = null;
        try {
            if (req.reqType == null) {
                req.reqType = REQ_TYPE.POST;
            }
            request = buildRequest(req);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (request == null) {
            if (callback != null) {
                callback.onFailure(BUILD_REQUEST_EXCEPTION);
            } else {
                NetworkLogger.e("request can not be null!");
            }
            return;
        }
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) {
                    callback.onFailure(HTTP_EXCEPTION);
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (callback == null) {
                    return;
                }
                if (req.needParse) {
                    if (resp != null && resp.getType() == byte[].class) {
                        byte[] result = getResponseByteBody(response);
                        if (result == null) {
                            callback.onFailure(HTTP_EXCEPTION);
                        } else {
                            callback.onSuccess(result);
                        }
                        return;
                    }

                    String body = getResponseBody(response);

                    if (resp != null && resp.parserBody(body)) {
                        callback.onSuccess(resp.getResultEntity());
                    } else {
                        callback.onFailure(PARSE_EXCEPTION);
                    }
                } else {
                    String body = getResponseBody(response);

                    callback.onSuccess(body);
                }
            }
        });
    }

    /**
     * NetworkCallbackV2 style: the target type comes from the callback's own generic argument
     * rather than from a BaseResponse. Every success also passes the X-Trace-Id value, or an empty
     * string, and the response headers.
     */
    public <T> void getAsyncHttp(final BaseRequest req, final NetworkCallbackV2 callback) {
        initIfNeed();

        if (mOkHttpClient == null) {
            if (callback != null) {
                callback.onFailure(INIT_STATE_EXCEPTION, "基础网络库未初始化", null);
            } else {
                NetworkLogger.e("IKNetworkManager has been not initialized!! please init IKNetworkManager first!");
            }
            return;
        }
        Request request = null;
        try {
            if (req.reqType == null) {
                req.reqType = REQ_TYPE.GET;
            }
            request = buildRequest(req);
        } catch (Throwable e) {
            // Unlike the first callback style, a build exception reaches the callback together
            // with the Throwable. With no callback it is logged, and control falls to the null
            // check below, which logs a second line and returns.
            if (callback != null) {
                callback.onFailure(BUILD_REQUEST_EXCEPTION, "构建request时出现异常", e);
                return;
            } else {
                NetworkLogger.e("found a exception when building request: " + e.toString());
            }
        }
        if (request == null) {
            if (callback != null) {
                callback.onFailure(BUILD_REQUEST_EXCEPTION, "request为空", null);
            } else {
                NetworkLogger.e("request can not be null!");
            }
            return;
        }

        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) {
                    // Here the IOException is forwarded as the third argument.
                    callback.onFailure(HTTP_EXCEPTION, "网络请求异常", e);
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (callback == null) {
                    return;
                }

                String traceId = getTraceId(response);

                Headers headers = response.headers();

                // In parse mode, the first class from ReflectUtils.getGenericClasses(callback)
                // picks the branch. byte[] passes the raw bytes, String passes the decoded text,
                // and any other class is parsed with Jsons.parseJson. For example, a callback
                // whose first generic class is byte[] receives the body bytes, and the text is
                // never decoded.
                if (!req.needParse) {
                    String body = getResponseBody(response);
                    callback.onSuccess(traceId, headers, body);
                } else {
                    ArrayList<Class> classes = ReflectUtils.getGenericClasses(callback);

                    // An empty class list, or a null first entry below, is reported as
                    // PARSE_EXCEPTION before the body is read.
                    if (classes.size() <= 0) {
                        callback.onFailure(PARSE_EXCEPTION, "无法找到需要解析的泛型类, 当前仅支持匿名类的方式来实现NetworkCallbackV2", null);
                        return;
                    }

                    Class clazz = classes.get(0);

                    if (clazz == null) {
                        callback.onFailure(PARSE_EXCEPTION, "无法获取需要解析的泛型类", null);
                    } else if (clazz.equals(byte[].class)) {
                        byte[] bodyBytes = getResponseByteBody(response);
                        if (bodyBytes == null) {
                            callback.onFailure(HTTP_EXCEPTION, "网络请求异常", null);
                        } else {
                            callback.onSuccess(traceId, headers, bodyBytes);
                        }
                    } else {
                        String body = getResponseBody(response);
                        if (clazz.equals(String.class)) {
                            callback.onSuccess(traceId, headers, body);
                        } else {
                            // A null bean is reported as PARSE_EXCEPTION, with the model's
                            // canonical name and the trace id in the message.
                            Object bean = Jsons.parseJson(body, clazz);
                            if (bean != null) {
                                callback.onSuccess(traceId, headers, bean);
                            } else {
                                callback.onFailure(PARSE_EXCEPTION, String.format("Json解析失败, 解析模型 = %s, traceId = %s", clazz.getCanonicalName(), traceId), null);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Same as the NetworkCallbackV2 getAsyncHttp, apart from the POST default and a JSON failure
     * message that carries neither model name nor trace id.
     */
    public <T> void postAsyncHttp(final BaseRequest req, final NetworkCallbackV2 callback) {
        initIfNeed();

        if (mOkHttpClient == null) {
            if (callback != null) {
                callback.onFailure(INIT_STATE_EXCEPTION, "基础网络库未初始化", null);
            } else {
                NetworkLogger.e("please init IKNetworkManager first!");
            }
            return;
        }

        Request request = null;
        try {
            if (req.reqType == null)
                req.reqType = REQ_TYPE.POST;

            request = buildRequest(req);
        } catch (Throwable e) {
            if (callback != null) {
                callback.onFailure(BUILD_REQUEST_EXCEPTION, "构建request时出现异常", e);
                return;
            } else {
                NetworkLogger.e("构建request时出现异常: " + e.toString());
            }
        }
        if (request == null) {
            if (callback != null) {
                callback.onFailure(BUILD_REQUEST_EXCEPTION, "request为空", null);
            } else {
                NetworkLogger.e("request can not be null!");
            }
            return;
        }
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) {
                    callback.onFailure(HTTP_EXCEPTION, "网络请求异常", e);
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (callback == null) {
                    return;
                }

                String traceId = getTraceId(response);

                Headers headers = response.headers();

                if (!req.needParse) {
                    String body = getResponseBody(response);
                    callback.onSuccess(traceId, headers, body);
                } else {
                    ArrayList<Class> classes = ReflectUtils.getGenericClasses(callback);

                    if (classes.size() <= 0) {
                        callback.onFailure(PARSE_EXCEPTION, "无法找到需要解析的泛型类, 当前仅支持匿名类的方式来实现NetworkCallbackV2", null);
                        return;
                    }

                    Class clazz = classes.get(0);

                    if (clazz == null) {
                        callback.onFailure(PARSE_EXCEPTION, "无法获取需要解析的泛型类", null);
                    } else if (clazz.equals(byte[].class)) {
                        byte[] bodyBytes = getResponseByteBody(response);
                        if (bodyBytes == null) {
                            callback.onFailure(HTTP_EXCEPTION, "网络请求异常", null);
                        } else {
                            callback.onSuccess(traceId, headers, bodyBytes);
                        }
                    } else {
                        String body = getResponseBody(response);
                        if (clazz.equals(String.class)) {
                            callback.onSuccess(traceId, headers, body);
                        } else {
                            Object bean = Jsons.parseJson(body, clazz);
                            if (bean != null) {
                                callback.onSuccess(traceId, headers, bean);
                            } else {
                                callback.onFailure(PARSE_EXCEPTION, "Json解析失败", null);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * NetworkCallbackV3 style: it follows the V2 path, but every onSuccess also receives the HTTP
     * status code. Non-2xx responses still arrive through onSuccess, so callers must check the
     * code themselves.
     */
    public <T> void getAsyncHttp(final BaseRequest req, final NetworkCallbackV3 callback) {
        initIfNeed();

        if (mOkHttpClient == null) {
            if (callback != null) {
                callback.onFailure(INIT_STATE_EXCEPTION, "基础网络库未初始化", null);
            } else {
                NetworkLogger.e("IKNetworkManager has been not initialized!! please init IKNetworkManager first!");
            }
            return;
        }
        Request request = null;
        try {
            if (req.reqType == null) {
                req.reqType = REQ_TYPE.GET;
            }
            request = buildRequest(req);
        } catch (Throwable e) {
            if (callback != null) {
                callback.onFailure(BUILD_REQUEST_EXCEPTION, "构建request时出现异常", e);
                return;
            } else {
                NetworkLogger.e("found a exception when building request: " + e.toString());
            }
        }
        if (request == null) {
            if (callback != null) {
                callback.onFailure(BUILD_REQUEST_EXCEPTION, "request为空", null);
            } else {
                NetworkLogger.e("request can not be null!");
            }
            return;
        }

        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) {
                    callback.onFailure(HTTP_EXCEPTION, "网络请求异常", e);
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (callback == null) {
                    return;
                }

                String traceId = getTraceId(response);

                // Read before the body is consumed. For example, a 401 reply whose JSON error body
                // parses into the model reaches onSuccess with code 401.
                int code = response.code();

                Headers headers = response.headers();

                if (!req.needParse) {
                    String body = getResponseBody(response);
                    callback.onSuccess(traceId, code, headers, body);
                } else {
                    ArrayList<Class> classes = ReflectUtils.getGenericClasses(callback);

                    if (classes.size() <= 0) {
                        callback.onFailure(PARSE_EXCEPTION, "无法找到需要解析的泛型类, 当前仅支持匿名类的方式来实现NetworkCallbackV2", null);
                        return;
                    }

                    Class clazz = classes.get(0);

                    if (clazz == null) {
                        callback.onFailure(PARSE_EXCEPTION, "无法获取需要解析的泛型类", null);
                    } else if (clazz.equals(byte[].class)) {
                        byte[] bodyBytes = getResponseByteBody(response);
                        if (bodyBytes == null) {
                            callback.onFailure(HTTP_EXCEPTION, "网络请求异常", null);
                        } else {
                            callback.onSuccess(traceId, code, headers, bodyBytes);
                        }
                    } else {
                        String body = getResponseBody(response);
                        if (clazz.equals(String.class)) {
                            callback.onSuccess(traceId, code, headers, body);
                        } else {
                            Object bean = Jsons.parseJson(body, clazz);
                            if (bean != null) {
                                callback.onSuccess(traceId, code, headers, bean);
                            } else {
                                callback.onFailure(PARSE_EXCEPTION, String.format("Json解析失败, 解析模型 = %s, traceId = %s", clazz.getCanonicalName(), traceId), null);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * POST counterpart of the V3 getAsyncHttp; reading the code before the trace id here does not
     * change any result.
     */
    public <T> void postAsyncHttp(final BaseRequest req, final NetworkCallbackV3 callback) {
        initIfNeed();

        if (mOkHttpClient == null) {
            if (callback != null) {
                callback.onFailure(INIT_STATE_EXCEPTION, "基础网络库未初始化", null);
            } else {
                NetworkLogger.e("please init IKNetworkManager first!");
            }
            return;
        }

        Request request = null;
        try {
            if (req.reqType == null)
                req.reqType = REQ_TYPE.POST;

            request = buildRequest(req);
        } catch (Throwable e) {
            if (callback != null) {
                callback.onFailure(BUILD_REQUEST_EXCEPTION, "构建request时出现异常", e);
                return;
            } else {
                NetworkLogger.e("构建request时出现异常: " + e.toString());
            }
        }
        if (request == null) {
            if (callback != null) {
                callback.onFailure(BUILD_REQUEST_EXCEPTION, "request为空", null);
            } else {
                NetworkLogger.e("request can not be null!");
            }
            return;
        }
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) {
                    callback.onFailure(HTTP_EXCEPTION, "网络请求异常", e);
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (callback == null) {
                    return;
                }

                int code = response.code();

                String traceId = getTraceId(response);

                Headers headers = response.headers();

                if (!req.needParse) {
                    String body = getResponseBody(response);
                    callback.onSuccess(traceId, code, headers, body);
                } else {
                    ArrayList<Class> classes = ReflectUtils.getGenericClasses(callback);

                    if (classes.size() <= 0) {
                        callback.onFailure(PARSE_EXCEPTION, "无法找到需要解析的泛型类, 当前仅支持匿名类的方式来实现NetworkCallbackV2", null);
                        return;
                    }

                    Class clazz = classes.get(0);

                    if (clazz == null) {
                        callback.onFailure(PARSE_EXCEPTION, "无法获取需要解析的泛型类", null);
                    } else if (clazz.equals(byte[].class)) {
                        byte[] bodyBytes = getResponseByteBody(response);
                        if (bodyBytes == null) {
                            callback.onFailure(HTTP_EXCEPTION, "网络请求异常", null);
                        } else {
                            callback.onSuccess(traceId, code, headers, bodyBytes);
                        }
                    } else {
                        String body = getResponseBody(response);
                        if (clazz.equals(String.class)) {
                            callback.onSuccess(traceId, code, headers, body);
                        } else {
                            Object bean = Jsons.parseJson(body, clazz);
                            if (bean != null) {
                                callback.onSuccess(traceId, code, headers, bean);
                            } else {
                                callback.onFailure(PARSE_EXCEPTION, "Json解析失败", null);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Adapts the oldest progress listener onto ProgressListenerV3. The adapter's onFinished
     * ignores both the trace id and the Response, and a null listener passes null through.
     */
    @Deprecated
    public <T extends BaseResponse> void putAsyncHttp(final UploadRequest request, final ProgressListener listener) {
        putAsyncHttp(request, listener == null ? null: new ProgressListenerV3() {
            @Override
            public void onStart() {
                listener.onStart();
            }

            @Override
            public void onProgress(long currentByteCount, long totalBytes, boolean done, int wait) {
                listener.onProgress(currentByteCount, totalBytes, done, wait);
            }

            @Override
            public void onFinished(String traceId, Response response) {
                listener.onFinished();
            }

            @Override
            public void onFailure(int code, String traceId) {
                listener.onFailure(code, traceId);
            }
        });
    }

    /**
     * Overwrites request.headers with the given map before delegating, so headers already on the
     * UploadRequest are replaced, and a null map removes them.
     */
    @Deprecated
    public <T extends BaseResponse> void putAsyncHttp(final UploadRequest request, final LinkedHashMap<String, String> headers, final ProgressListener listener) {
        request.headers = headers;
        putAsyncHttp(request, listener);
    }

    /**
     * Adapter for ProgressListenerV2. Unlike the ProgressListener adapter, onFinished forwards the
     * Response, while the trace id is still dropped.
     */
    @Deprecated
    public void putAsyncHttp(final UploadRequest request, final ProgressListenerV2 listener) {
        putAsyncHttp(request, listener == null? null:
                new ProgressListenerV3() {
                    @Override
        public void onStart() {
            listener.onStart();
        }

        @Override
                    public void onProgress(long currentByteCount, long totalBytes, boolean done, int wait) {
            listener.onProgress(currentByteCount, totalBytes, done, wait);
        }

        @Override
            public void onFinished(String traceId, Response response) {
            listener.onFinished(response);
        }
                    @Override
                    public void onFailure(int code, String traceId) {
                        listener.onFailure(code, traceId);
                    }
        });

    }

    /**
     * Uploads the file at request.filePath with PUT. The listener receives INIT_STATE_EXCEPTION,
     * BUILD_REQUEST_EXCEPTION for a missing file, HTTP_EXCEPTION for a transport failure or
     * RESULT_EXCEPTION for a non-2xx status. Progress comes through the ProgressRequestBody that
     * wraps the file.
     */
    public void putAsyncHttp(final UploadRequest request, final ProgressListenerV3 listener) {
        initIfNeed();

        if (mOkHttpClient == null) {
            NetworkLogger.e("please init IKNetworkManager first!");
            if (listener != null) {
                listener.onFailure(INIT_STATE_EXCEPTION, "Init Error");
            }
            return;
        }

        // The listener doubles as the Progressive given to the request body, so upload progress
        // reaches the same object that gets onStart and onFinished.
        Request putRequest = buildPutRequest(request, listener);
        if (putRequest == null) {
            NetworkLogger.e("request can not be null!");
            if (listener != null) {
                listener.onFailure(BUILD_REQUEST_EXCEPTION, "Build Request Error");
            }
            return;
        }

        Call call = mOkHttpClient.newCall(putRequest);
        // onStart fires only after the call is created. An init failure or a missing file returns
        // earlier with a log line and a listener failure, without onStart.
        if (listener != null) {
            listener.onStart();
        }
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (listener != null) {
                    listener.onFailure(HTTP_EXCEPTION, "Network Error");
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                String traceId = getTraceId(response);
                // A successful Response is handed to onFinished without being closed here, so the
                // listener takes over closing it; with no listener it is closed at once. An error
                // response is closed before the failure is reported, and the message carries only
                // the trace id.
                if (response.isSuccessful()) {
                    if (listener != null) {
                        listener.onFinished(traceId, response);
                    } else {
                        response.close();
                    }
                } else {
                    response.close();
                    if (listener != null) {
                        listener.onFailure(RESULT_EXCEPTION, "Result Error, traceId = " + traceId);
                    }
                }
            }
        });
    }

    /**
     * Reads the X-Trace-Id response header; a missing header becomes an empty string, so callbacks
     * and messages never receive null.
     */
    private String getTraceId(Response response) {
        String traceId = response.header("X-Trace-Id");
        return traceId == null? "": traceId;
    }

    /**
     * Turns a BaseRequest into an OkHttp Request by reqType. GET sends reqUrl with no body. POST
     * encodes by buildType: FORM_DATA and JSON take the whole request, BYTE takes only extInfo and
     * TEXT takes only reqBody. PUT builds nothing and returns null, which callers report as
     * BUILD_REQUEST_EXCEPTION. A null reqType, or a null buildType for POST, throws from its
     * switch.
     */
    private Request buildRequest(BaseRequest req) {
        if (req == null) {
            return null;
        }
        RequestBody requestBody = null;
        Request request = null;
        Request.Builder builder = null;
        switch (req.reqType) {
            case GET:
                builder = new Request.Builder();
                builder.url(req.reqUrl);
                builder.method("GET", null);
                if (req.headers != null) {
                    // headers(...) replaces the builder's whole header set with the contents of
                    // req.headers.
                    builder.headers(Headers.of(req.headers));
                }
                request = builder.build();
                break;
            case POST:
                switch (req.buildType) {
                    case FORM_DATA:
                        requestBody = RequestBodyConvert.convertForForm(req);
                        break;
                    case BYTE:
                        requestBody = RequestBodyConvert.convertForByte(req.extInfo);
                        break;
                    case JSON:
                        requestBody = RequestBodyConvert.convertForJSON(req);
                        break;
                    case TEXT:
                        requestBody = RequestBodyConvert.mapForBody(req.reqBody);
                        break;
                }
                builder = new Request.Builder();
                builder.url(req.reqUrl);
                // A null or malformed reqUrl makes url() throw, and the caller's catch turns that
                // into BUILD_REQUEST_EXCEPTION.
                builder.post(requestBody);

                if (req.headers != null) {
                    builder.headers(Headers.of(req.headers));
                }
                request = builder.build();
                break;
            case PUT:
                break;
        }
        return request;
    }

    /**
     * Wraps the file in a ProgressRequestBody that reports to progressive. The media type is
     * parsed from request.contentType, and the identity hash of the new File object is passed as
     * the first argument. Any headers on the UploadRequest replace the builder's header set.
     */
    private Request buildPutRequest(UploadRequest request, Progressive progressive) {
        File file = new File(request.filePath);
        // A missing file yields null, which putAsyncHttp logs and reports to the listener.
        if (!file.exists()) {
            return null;
        }
        RequestBody requestBody = new ProgressRequestBody(System.identityHashCode(file), MediaType.parse(request.contentType), file, progressive);
        Request.Builder builder = new Request.Builder();
        builder.url(request.reqUrl);
        builder.put(requestBody);
        Map<String, String> headers = request.headers;
        if (headers != null) {
            builder.headers(Headers.of(headers));
        }
        return builder.build();
    }

    /**
     * Decodes the body as text, with UTF-8 as the default. A charset parameter in Content-Type
     * overrides it: for example, "text/plain; charset=ISO-8859-1" decodes as ISO-8859-1, while
     * "application/json" with no parameter stays UTF-8. An unsupported charset name leaves UTF-8
     * in place.
     */
    private String getResponseBody(Response response) {
        if (response == null) {
            return null;
        }
        Charset charset = Charset.forName("UTF-8");
        ResponseBody responseBody = response.body();
        if (responseBody == null) {
            return null;
        }
        BufferedSource source = responseBody.source();
        try {
            // Buffers the whole body before decoding. An IOException here is printed and null is
            // returned, as for a missing body.
            source.request(Long.MAX_VALUE);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        Buffer buffer = source.buffer();
        MediaType contentType = responseBody.contentType();
        if (contentType != null) {
            try {
                charset = contentType.charset(charset);
            } catch (UnsupportedCharsetException e) {
                e.printStackTrace();
            }
        }

        // Reads from a clone of the buffer, so the bytes remain in the source's buffer after
        // decoding.
        return buffer.clone().readString(charset);
    }

    private byte[] getResponseByteBody(Response response) {
        // A missing body yields an empty array. An IOException or an OutOfMemoryError while
        // reading yields null, which callers report as HTTP_EXCEPTION.
        byte[] result = new byte[0];
        ResponseBody responseBody = response.body();
        if (responseBody == null) {
            return result;
        }

        try {
            // bytes() loads the entire body into one array in memory.
            result = responseBody.bytes();
        } catch (IOException | OutOfMemoryError e) {
            NetworkLogger.e("获取byteBody异常" + e.toString());
            return null;
        }

        return result;
    }

    /**
     * Callback for the first request style. The call sites use it raw, so onSuccess receives a
     * String, a byte[] or the BaseResponse result entity, depending on needParse and resp,
     * whatever T is declared as.
     */
    public interface NetworkCallback<T> {
        void onSuccess(T result);

        void onFailure(int exception);
    }

}
