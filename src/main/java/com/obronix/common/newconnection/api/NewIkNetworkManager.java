/*
 * Runs asynchronous HTTP GET, POST and PUT calls on one shared OkHttpClient held by an eagerly
 * created singleton. The client is either injected through init(OkHttpClient) or built by
 * init(Context), which each public call reaches through initIfNeed while no client is set. GET and
 * POST requests are built from a BaseRequest by buildRequest, and the response text is parsed into
 * a JSONObject and fed to the caller's BaseResponse, whose result entity goes to NetworkCallback.
 * PUT uploads a local file through buildPutRequest and reports to a ProgressListener instead. Code
 * 1001 marks transport or body-read errors, and 1002 marks JSON or HTTP-status errors.
 */
package com.obronix.common.newconnection.api;

import android.app.Application;
import android.content.Context;
import android.os.Environment;

import com.wellara.core.network.http.ProgressListener;
import com.wellara.core.network.http.ProgressRequestBody;
import com.wellara.core.network.http.RequestBodyConvert;
import com.wellara.core.network.http.UploadRequest;
import com.wellara.core.network.model.BaseRequest;
import com.wellara.core.network.model.BaseResponse;
import com.wellara.core.network.utils.NetworkLogger;
import com.wellara.core.network.utils.SSLFactory;

import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.Callback;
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
import java.util.LinkedHashMap;
import java.util.concurrent.TimeUnit;

import okio.Buffer;
import okio.BufferedSource;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton wrapper around OkHttpClient for the asynchronous GET, POST and PUT helpers below. Each
 * helper first tries to create a client itself if none has been set.
 */
public class NewIkNetworkManager {

    /**
     * Request methods read by buildRequest. Only GET and POST produce a request there; PUT falls
     * to the default branch and yields null, so uploads go through putAsyncHttp instead.
     */
    public static enum REQ_TYPE {
        GET, POST, PUT
    }

    /**
     * Selects how buildRequest encodes a POST body; a GET ignores it.
     */
    public static enum BUILD_TYPE {
        FORM_DATA, BYTE, JSON, TEXT
    }

    /**
     * Result channel for getAsyncHttp and postAsyncHttp; both invoke it from OkHttp's enqueue
     * callback thread, not from the caller's thread.
     */
    public static interface NetworkCallback<T> {

        void onSuccess(T result);

        /**
         * Receives 1001 when the call fails or the GET body can't be buffered, and 1002 when
         * parsing the body as JSON throws.
         */
        void onFailure(int code);
    }


    /**
     * Created at class load, so getInstance never returns null; the client field stays null until
     * one of the init methods runs.
     */
    public final static NewIkNetworkManager sInstance = new NewIkNetworkManager();
    /**
     * Shared by every request. It is public and init(OkHttpClient) replaces it unconditionally,
     * while init(Context) leaves an existing client in place.
     */
    public OkHttpClient mOkHttpClient;

    public static NewIkNetworkManager getInstance() {
        return sInstance;
    }

    /**
     * Sets or replaces the client with no null check; passing null makes the next request call try
     * initIfNeed again.
     */
    public void init(OkHttpClient okHttpClient) {
        this.mOkHttpClient = okHttpClient;
    }

    /**
     * Fetches the process Application by calling the static
     * android.app.ActivityThread.currentApplication through reflection, so requests work without
     * an explicit init. Any reflection failure is printed and leaves the client null, which the
     * callers then log before returning.
     */
    private void initIfNeed() {
        if (mOkHttpClient == null) {
            try {
                Class<?> activityThread = Class.forName("android.app.ActivityThread");
                Method currentApplication = activityThread.getMethod("currentApplication");
                Object app = currentApplication.invoke(null, (Object[]) null);
                if (app != null) {
                    init((Application) app);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the default client once. A null context or an already set client returns early after
     * logging, so a client injected earlier is kept.
     */
    public void init(final Context context) {
        if (context == null) {
            NetworkLogger.e("please init Tracker first! context is NULL.");
            return;
        }

        if (mOkHttpClient != null) {
            NetworkLogger.e("Tracker has already been inited.");
            return;
        }

        NetworkLogger.i("NewIkNetworkManager init");

        //okhttp 缓存目录
        String cacheDir = null;
        File dir = null;
        // Prefers external cache storage when it is mounted, otherwise the app's internal cache
        // directory; getFilesDir is the fallback when the chosen directory is null.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            dir = context.getExternalCacheDir();
        } else {
            dir = context.getCacheDir();
        }

        if (dir == null) {
            dir = context.getFilesDir();
        }

        if (dir != null) {
            cacheDir = dir.getAbsolutePath();
        }

        final OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Timeouts are 15 s to connect and 20 s for each read and each write.
        builder.connectTimeout(15, TimeUnit.SECONDS);
        builder.readTimeout(20, TimeUnit.SECONDS);
        builder.writeTimeout(20, TimeUnit.SECONDS);

        // 10 * 1024 * 1024 = 10,485,760 bytes, a 10 MiB HTTP response cache in the chosen
        // directory.
        Cache cache = new Cache(new File(cacheDir).getAbsoluteFile(), 10 * 1024 * 1024);
        builder.cache(cache);

        // TLS uses the socket factory and trust manager held by SSLFactory, so both must be ready
        // before this line runs.
        builder.sslSocketFactory(SSLFactory.sslContext.getSocketFactory(), SSLFactory.xtm);


        // Delegates to init(OkHttpClient) so the built client becomes the shared one.
        init(builder.build());
    }


    /**
     * Turns a BaseRequest into an OkHttp Request. A null request or a PUT type returns null, which
     * callers treat as an invalid request.
     */
    private Request buildRequest(BaseRequest request) {
        if (request == null) {
            return null;
        }

        Request httpRequest = null;

        switch (request.reqType) {
            case GET:
                Request.Builder builderGet = new Request.Builder();
                builderGet.url(request.reqUrl);
                builderGet.method("GET", null);

                httpRequest = builderGet.build();

                break;
            case POST:
                RequestBody requestBody = null;
                // Picks the body converter by buildType; BYTE converts only extInfo and TEXT only
                // reqBody. A null buildType throws NullPointerException from this switch, which
                // both callers catch, leaving the request null.
                switch (request.buildType) {
                    case FORM_DATA:
                        requestBody = RequestBodyConvert.convertForForm(request);
                        break;
                    case JSON:
                        requestBody = RequestBodyConvert.convertForJSON(request);
                        break;
                    case BYTE:
                        requestBody = RequestBodyConvert.convertForByte(request.extInfo);
                        break;
                    case TEXT:
                        requestBody = RequestBodyConvert.mapForBody(request.reqBody);
                        break;
                }

                Request.Builder builderPost = new Request.Builder();
                builderPost.url(request.reqUrl);
                builderPost.post(requestBody);

                httpRequest = builderPost.build();

                break;
            default:
                break;
        }

        return httpRequest;
    }

    /**
     * Returns null when no file exists at filePath, so putAsyncHttp logs and returns without
     * calling the listener at all.
     */
    private Request buildPutRequest(UploadRequest request, LinkedHashMap<String, String> headers, ProgressListener listener) {
        File f = new File(request.filePath);
        if (!f.exists()) {
            return null;
        }

        // The body is built from the identity hash of this File object,
        // RequestBodyConvert.TEXT_ONLY, the file itself and the progress listener.
        ProgressRequestBody body = new ProgressRequestBody(System.identityHashCode(f), RequestBodyConvert.TEXT_ONLY, f, listener);
        Request.Builder builder = new Request.Builder();
        builder.url(request.reqUrl);
        builder.put(body);
        // Replaces all headers with the caller's map, taken in the map's iteration order.
        builder.headers(Headers.of(headers));

        return builder.build();
    }


    /**
     * The method sent follows request.reqType, not this method's name, so a POST-type BaseRequest
     * passed here is still posted. It returns without calling the callback when no client can be
     * set up or the request can't be built.
     */
    public <T extends BaseResponse> void getAsyncHttp(BaseRequest request, final T t, final NetworkCallback callback) {
        initIfNeed();

        if (mOkHttpClient == null) {
            NetworkLogger.e("please init NewIkNetworkManager first!");
            return;
        }

        Request httpRequest = null;
        try {
            httpRequest = buildRequest(request);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        if (httpRequest == null) {
            NetworkLogger.e("request can not be null!");
            return;
        }

        // Local copy, so the queued call uses the client that is current at this point.
        final OkHttpClient httpClient = mOkHttpClient;
        Call call = httpClient.newCall(httpRequest);
        String requestInfo = "request = " + httpRequest.toString();
        call.enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                String failureInfo = "request onFailure call = " + call.toString() + " eee = ";

                if (callback != null) {
                    callback.onFailure(1001);
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                // The body is read into a string before close, so closing frees the connection
                // while the text stays usable.
                final String responseInfo = getResponseBody(response);
                response.close();

                // With a null callback the body is still read and closed but never parsed.
                if (callback != null) {
                    if (responseInfo == null) {
                        callback.onFailure(1001);
                        return;
                    }
                    // The HTTP status is never checked. If the JSON does not parse, the error is
                    // printed and the callback receives onFailure. The same t instance is filled
                    // on every response.
                    try {
                        JSONObject jsonObj = new JSONObject(responseInfo);
                        t.parserBody(responseInfo, jsonObj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callback.onFailure(1002);
                        return;
                    }

                    callback.onSuccess(t.getResultEntity());
                }
            }
        });
    }

    /**
     * Same build and dispatch path as getAsyncHttp, including dispatch on request.reqType; only
     * the response handling differs.
     */
    public <T extends BaseResponse> void postAsyncHttp(BaseRequest request, final T t, final NetworkCallback callback) {
        initIfNeed();

        if (mOkHttpClient == null) {
            NetworkLogger.e("please init IKNetworkManager first!");
            return;
        }

        Request httpRequest = null;
        try {
            httpRequest = buildRequest(request);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        if (httpRequest == null) {
            NetworkLogger.e("request can not be null!");
            return;
        }

        final OkHttpClient httpClient = mOkHttpClient;
        Call call = httpClient.newCall(httpRequest);
        call.enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {

                if (callback != null) {
                    callback.onFailure(1001);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() reads the whole body; an IOException here leaves onResponse before
                // either callback method is called.
                final String responseInfo = response.body().string();
                NetworkLogger.i(responseInfo);

                if (callback != null) {
                    try {
                        JSONObject jsonObj = new JSONObject(responseInfo);
                        t.parserBody(responseInfo, jsonObj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callback.onFailure(1002);
                        return;
                    }

                    callback.onSuccess(t.getResultEntity());
                }
            }
        });
    }

    /**
     * Uploads the file at request.filePath with the given headers. The listener gets onStart
     * before the call is queued, then onFinished or onFailure from OkHttp's callback.
     */
    public <T extends BaseResponse> void putAsyncHttp(UploadRequest request, LinkedHashMap<String, String> map, final ProgressListener listener) {
        initIfNeed();

        if (mOkHttpClient == null) {
            NetworkLogger.e("please init IKNetworkManager first!");
            return;
        }

        Request httpRequest = buildPutRequest(request, map, listener);
        if (httpRequest == null) {
            NetworkLogger.e("request can not be null!");
            return;
        }

        final OkHttpClient httpClient = mOkHttpClient;
        Call call = httpClient.newCall(httpRequest);
        if (listener != null) {
            listener.onStart();
        }

        call.enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                if (listener != null) {
                    listener.onFailure(1001, "Network Error");
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The status stays readable after close, so the 2xx check still works; the body is
                // never read. Example: 204 calls onFinished, and 403 calls onFailure(1002, "Result
                // Error").
                response.close();
                if (response.isSuccessful()) {
                    if (listener != null) {
                        listener.onFinished();
                    }
                } else {
                    if (listener != null) {
                        listener.onFailure(1002, "Result Error");
                    }
                }
            }
        });
    }

    /**
     * Decodes the full response body as text for getAsyncHttp and returns null only when buffering
     * fails.
     */
    private String getResponseBody(Response response)  {
        Charset UTF8 = Charset.forName("UTF-8");
        Charset charset = UTF8;
        final ResponseBody body = response.body();
        BufferedSource source = body.source();

        try {
            // request(Long.MAX_VALUE) pulls the full body into the buffer. If this throws, null
            // is returned.
            source.request(Long.MAX_VALUE);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } // buffer the entire body.

        Buffer buffer = source.buffer();
        // The charset comes from Content-Type and falls back to UTF-8: "application/json;
        // charset=ISO-8859-1" decodes as ISO-8859-1, plain "application/json" as UTF-8, and an
        // UnsupportedCharsetException also keeps UTF-8.
        MediaType contentType = body.contentType();
        if (contentType != null) {
            try {
            charset = contentType.charset(UTF8);
            } catch (UnsupportedCharsetException e) {
                e.printStackTrace();
            }
        }
        // Reading from a clone leaves the source buffer untouched; the caller closes the response
        // afterwards.
        return buffer.clone().readString(charset);

    }


}
