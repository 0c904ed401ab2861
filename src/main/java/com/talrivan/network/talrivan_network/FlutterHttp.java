/*
 * Runs HTTP GET, POST, PUT, file upload and file download for a Flutter method channel on top of
 * OkHttp. Each request method posts a task to one background HandlerThread. That task builds the
 * Request, records any per-request timeouts in a map keyed by URL, and enqueues the call on the
 * client from OkHttpClientManager. DynamicTimeoutInterceptor later takes that map entry out and
 * applies it to the call chain. Downloads stream the body to a file and report through a
 * MethodChannel.Result, and failures map to numeric error codes, some of which count toward
 * turning DNS optimization off.
 */
package com.talrivan.network.talrivan_network;

import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.quavatro.cyvozo.base.utils.concurrent.ThreadPools;
import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;
import com.quavatro.cyvozo.ikdnsoptimize.adapter.DnsOptimizeAdapter;
import com.quavatro.cyvozo.json.Jsons;
import com.quavatro.cyvozo.logger.IKLog;
import com.quavatro.cyvozo.network.http.OkHttpClientManager;
import com.quavatro.cyvozo.network.http.ProgressListener;
import com.tencent.mars.xlog.Xlog;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Dispatcher;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.logging.HttpLoggingInterceptor;

public class FlutterHttp {

    /**
     * Also used as the name of the background HandlerThread and as the log tag in
     * enableVerifyCertificate.
     */
    public static final String TAG = "FlutterHttp";

    /**
     * Content type for Map bodies serialized to JSON by post and put.
     */
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * Content type for raw byte-array bodies in post and for file bodies in upload.
     */
    public static final MediaType STREAM = MediaType.parse("application/octet-stream; charset=utf-8");

    public static final Set<String> sCertificateAlias = new HashSet<String>();

    /**
     * Counts connect failures and timeouts reported through handleFailedResponse; once it exceeds
     * three, DNS optimization is disabled.
     */
    public static int sErrorCount = 0;
    /**
     * Read only when the memoized builder below is first created, so it must be set through
     * setDebug before that first get().
     */
    public static boolean sIsDebug = false;
    public static boolean sIsEnableCertificate = false;

    /**
     * Memoized and synchronized, so the builder is created once and every get() returns that same
     * mutable instance. Its lambda runs only on the first get(), after class initialization has
     * finished, which is why it can refer to the logging field declared further down.
     */
    public static final Supplier<OkHttpClient.Builder> DEFAULT_CIENT_BUILDER_SUPPLIER = Suppliers.synchronizedSupplier(Suppliers.memoize(new Supplier<OkHttpClient.Builder>() {
        public OkHttpClient.Builder get() {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            // Runs calls on the shared IO thread pool instead of OkHttp's default executor.
            builder.dispatcher(new Dispatcher(ThreadPools.IO_THREAD_POOL.get()));
            builder.sslSocketFactory(FlutterHttp.getSSLSocketFactory(), FlutterHttp.getX509TrustManager());
            // Default timeouts are 10 s for connect and 20 s for read and write; a RequestTimeout
            // entry can override them for a single call.
            builder.connectTimeout(10000L, TimeUnit.MILLISECONDS);
            builder.readTimeout(20000L, TimeUnit.MILLISECONDS);
            builder.writeTimeout(20000L, TimeUnit.MILLISECONDS);
            builder.addInterceptor(new DynamicTimeoutInterceptor());
            builder.addInterceptor(FlutterHttp.logging);
            // With sIsDebug false, every URI resolves to Proxy.NO_PROXY, so the system proxy
            // setting is ignored; in debug the default proxy selector stays in effect.
            if (!sIsDebug) {
                // Outside debug builds, bypass any system proxy
                builder.proxySelector(new ProxySelector() {
                    @Override
                    public List<Proxy> select(URI uri) {
                        return Collections.singletonList(Proxy.NO_PROXY);
                    }

                    @Override
                    public void connectFailed(URI uri, SocketAddress socketAddress, IOException e) {

                    }
                });
            }
            return builder;
        }
    }));

  /**
   * Sends OkHttp log lines to IKLog; because of the static block below, its level starts at NONE
   * and it prints nothing until the level is raised.
   */
  public static final HttpLoggingInterceptor logging = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
    @Override
    public void log(String message) {
      IKLog.i("okhttp:%s", message);
    }
  });

  static {
      FlutterHttp.logging.setLevel(HttpLoggingInterceptor.Level.NONE);
  }

  public FlutterHttp() {
  }

    /**
     * Immutable per-request timeouts in milliseconds; a value of zero or less means the client's
     * own timeout for that phase is kept.
     */
    public static class RequestTimeout {

        public final int mConnectTimeout;
        public final int mWriteTimeout;
        public final int mReadTimeout;

        public RequestTimeout(int connectTimeout, int writeTimeout, int readTimeout) {
            mConnectTimeout = connectTimeout;
            mWriteTimeout = writeTimeout;
            mReadTimeout = readTimeout;
        }

        public int getConnectTimeout() {
            return mConnectTimeout;
        }

        public int getReadTimeout() {
            return mReadTimeout;
        }

        public int getWriteTimeout() {
            return mWriteTimeout;
        }

        @Override
        public String toString() {
            return "RequestTimeout{" +
                    "mConnectTimeout=" + mConnectTimeout +
                    ", mWriteTimeout=" + mWriteTimeout +
                    ", mReadTimeout=" + mReadTimeout +
                    '}';
        }
    }

    /**
     * Keyed by the full request URL string; the interceptor removes an entry when a call with that
     * exact URL passes through it, so each entry is used once.
     */
    public static final Map<String, RequestTimeout> sTimeoutRequestMap = new ConcurrentHashMap<String, RequestTimeout>();

    /**
     * Stores an entry only when at least one value is positive. For example, (0, 0, 5000) is
     * stored and later changes only the read timeout to 5000 ms, while (0, 0, 0) stores nothing.
     * It must run before the call is enqueued, because the interceptor reads the map when the call
     * executes.
     */
    public static void applyRequestTimeout(Request request, int connectTimeout, int writeTimeout, int readTimeout) {
        if (connectTimeout > 0 || writeTimeout > 0 || readTimeout > 0) {
            sTimeoutRequestMap.put(request.url().toString(), new RequestTimeout(connectTimeout, writeTimeout, readTimeout));
        }
    }

    // Applies the per-request timeouts registered through applyRequestTimeout, keyed by URL
    public static class DynamicTimeoutInterceptor implements Interceptor {

        public static final String TAG = "DynamicTimeoutIntercept";

        private DynamicTimeoutInterceptor() {
        }

        @Override
        public Response intercept(Chain chain) throws IOException {
            // The lookup uses the URL after any query parameters are added, so it matches the key
            // that applyRequestTimeout stored for this request.
            Request request = chain.request();
            String url = request.url().toString();
            if (sTimeoutRequestMap.containsKey(url)) {
                try {
                    // remove() both fetches and consumes the entry, so a second call to the same
                    // URL falls back to the defaults unless it registers again; the null check
                    // covers another thread removing the entry after containsKey.
                    RequestTimeout requestTimeout = sTimeoutRequestMap.remove(url);
                    if (requestTimeout != null) {
                        String.format("DynamicTimeoutInterceptor intercept: url = %s, timeout = %s", url, requestTimeout.toString());
                        // Each with* call returns a new Chain, and the reassignment carries
                        // earlier overrides forward into the chain that proceeds.
                        if (requestTimeout.getConnectTimeout() > 0) {
                            chain = chain.withConnectTimeout(requestTimeout.getConnectTimeout(), TimeUnit.MILLISECONDS);
                        }
                        if (requestTimeout.getReadTimeout() > 0) {
                            chain = chain.withReadTimeout(requestTimeout.getReadTimeout(), TimeUnit.MILLISECONDS);
                        }
                        if (requestTimeout.getWriteTimeout() > 0) {
                            chain = chain.withWriteTimeout(requestTimeout.getWriteTimeout(), TimeUnit.MILLISECONDS);
                        }
                    }
                } catch (Exception e) {
                    Log.getStackTraceString(e);
                }
            }

            // Proceeds with whatever chain results, so a missing entry or a caught exception still
            // sends the request with the unchanged timeouts.
            return chain.proceed(request);
        }
    }

    /**
     * The GET, POST, PUT, upload and download methods all obtain their client here rather than
     * from DEFAULT_CIENT_BUILDER_SUPPLIER.
     */
    public static OkHttpClient getClient() {
        return OkHttpClientManager.getClient();
    }

    /**
     * Builds a fresh TLS context around the trust manager from getTrustManager; any failure
     * surfaces as an unchecked RuntimeException at the caller, such as the builder supplier.
     */
    public static SSLSocketFactory getSSLSocketFactory() {
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, getTrustManager(), new SecureRandom());
            return sslContext.getSocketFactory();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static TrustManager[] getTrustManager() {
        return new TrustManager[]{
            new X509TrustManager() {
                @Override
                public void checkClientTrusted(X509Certificate[] chain, String authType) {

                }

                // Server certificates are checked against the platform's default trust store
                @Override
                public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                    // Looks up a new platform default trust manager on every server check and
                    // passes the chain to it, so the check throws on any chain that the default
                    // store rejects.
                    X509TrustManager defaultTrustManager = getX509TrustManager();
                    if (defaultTrustManager == null) {
                        throw new CertificateException("No default trust manager available");
                    }
                    defaultTrustManager.checkServerTrusted(chain, authType);
                }

                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    return new X509Certificate[0];
                }
            }
        };
    }

    /**
     * Returns the platform default X509TrustManager, or null if the lookup fails or the factory
     * returns anything other than exactly one X509TrustManager; the exception is printed, not
     * rethrown.
     */
    public static X509TrustManager getX509TrustManager() {
        X509TrustManager trustManager = null;
        try {
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // Passing a null KeyStore makes the factory use the system's default trust store.
            trustManagerFactory.init((KeyStore) null);
            TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
            if (trustManagers.length != 1 || !(trustManagers[0] instanceof X509TrustManager)) {
                throw new IllegalStateException("Unexpected default trust managers:"
                    + Arrays.toString(trustManagers));
            }
            trustManager = (X509TrustManager) trustManagers[0];
        } catch (Exception e) {
            e.printStackTrace();
        }
        return trustManager;
    }

    /**
     * Downloads url into filePath and reports through result: success(url) on completion,
     * otherwise one of the error codes from handleFailedResponse, or "onFailure" for a non-2xx
     * status or an I/O error while writing.
     */
    public static void download(final String url, final String filePath, final MethodChannel.Result result, final int connectTimeout, final int writeTimeout, final int readTimeout) {
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                Request.Builder builder = new Request.Builder();
                builder.url(url);
                final Request request = builder.build();
                // Wraps the shared client with a progress-reporting body; the listener given here
                // ignores both updates and failures.
                OkHttpClient client = newIterClient(getClient(), new ProgressListener() {
                    @Override
                    public void update(long bytesRead, long contentLength, float average, long intervalTime) {

                    }

                    @Override
                    public void onFailure(Call call, Throwable e) {

                    }
                });

                // Registered before newCall so that the interceptor added by newIterClient finds
                // the entry for this URL.
                applyRequestTimeout(request, connectTimeout, writeTimeout, readTimeout);

                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        handleFailedResponse(e, result);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        InputStream is = null;
                        byte[] buf = new byte[1024];
                        int len = 0;
                        FileOutputStream fos = null;
                        try {
                            // A non-2xx status is turned into an IOException, so it is reported
                            // through the same result.error path as write failures.
                            if (!response.isSuccessful()) {
                                throw new IOException("Unexpected code " + response.code());
                            }
                            is = response.body().byteStream();
                            // Creates missing parent directories and the file itself, then
                            // overwrites the file's contents from the start through a 1 KB buffer.
                            File file = new File(filePath);
                            if (!file.getParentFile().exists()) {
                                file.getParentFile().mkdirs();
                            }
                            if (!file.exists()) {
                                file.createNewFile();
                            }
                            fos = new FileOutputStream(file);
                            while ((len = is.read(buf)) != -1) {
                                fos.write(buf, 0, len);
                            }
                            is.close();
                            // The success value is the request URL, not the file path.
                            result.success(url);
                        } catch (IOException e) {
                            e.printStackTrace();
                            result.error("onFailure", "error " + e.getMessage(), null);
                        } finally {
                            // Runs on success and on failure, releasing the response and flushing
                            // and closing the file stream if it was opened.
                            response.close();
                            if (fos != null) {
                                fos.flush();
                                fos.close();
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Derives a client from the given one, so it keeps that client's settings and adds two
     * interceptors. The first replaces each response body with a ProgressResponseBody tied to the
     * listener. The second applies any registered per-URL timeouts.
     */
    public static OkHttpClient newIterClient(OkHttpClient client, final ProgressListener listener) {
        OkHttpClient.Builder builder = client.newBuilder();
        builder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                // Proceeds first and wraps afterward, so the listener sees the bytes as the caller
                // reads the body, not while headers arrive.
                Response originResponse = chain.proceed(chain.request());
                Response.Builder responseBuilder = originResponse.newBuilder();
                responseBuilder.body(new ProgressResponseBody(originResponse.body(), listener));
                return responseBuilder.build();
            }
        });
        builder.addInterceptor(new DynamicTimeoutInterceptor());
        return builder.build();
    }

    /**
     * The callback receives OkHttp's raw response or failure on OkHttp's threads; here params and
     * headers are read when the handler task runs, not copied up front.
     */
    public static void get(final String url, final Map<String, ?> headers, final Map<String, ?> params, final Callback callback, final int connectTimeout, final int writeTimeout, final int readTimeout) {

        sHandler.post(new Runnable() {

            @Override
            public void run() {
                // Adds params to url as a query string before the URL is used as the timeout map
                // key.
                String buildGetUrl = UrlUtils.buildGetUrl(url, params, "");
                Request.Builder requestBuilder = new Request.Builder();
                requestBuilder.url(buildGetUrl);
                requestBuilder.headers(trans2Headers(headers));
                requestBuilder.get();
                Request request = requestBuilder.build();
                FlutterHttp.applyRequestTimeout(request, connectTimeout, writeTimeout, readTimeout);
                OkHttpClient client = FlutterHttp.getClient();
                Call call = client.newCall(request);
                call.enqueue(callback);
            }
        });
    }

    /**
     * Copies params on the calling thread before post, put and upload hand work to the handler
     * thread; a null map stays null, and a null key or value in params makes the ConcurrentHashMap
     * constructor throw NullPointerException right here.
     */
    public static ConcurrentHashMap<String, ?> convertConCurrentHashMap(Map<String, ?> params) {
        ConcurrentHashMap<String, ?> finalConcurrentHashMap = null;
        if (params != null) {
            finalConcurrentHashMap = new ConcurrentHashMap<>(params);
        }

        return finalConcurrentHashMap;
    }

    /**
     * object must be either a byte[], sent as an octet-stream, or a Map serialized to JSON; params
     * are added to the URL through UrlUtils.buildPostUrl.
     */
    public static void post(final String url, final Object object, final Map<String, ?> params, final Map<String, ?> headers, final Callback callback, final int connectTimeout, final int writeTimeout, final int readTimeout) {

        final ConcurrentHashMap finalConcurrentHashMap = convertConCurrentHashMap(params);
        sHandler.post(new Runnable() {

            @Override
            public void run() {
                RequestBody requestBody;
                // Any object that is not a byte array is cast to Map when the handler task runs.
                if (object instanceof byte[]) {
                    requestBody = RequestBody.create(STREAM, (byte[]) object);
                } else {
                    requestBody = RequestBody.create(JSON, FlutterHttp.toJson((Map<String, ?>) object));
                }
                Request.Builder requestBuilder = new Request.Builder();
                requestBuilder.url(UrlUtils.buildPostUrl(url, finalConcurrentHashMap, ""));
                requestBuilder.post(requestBody);
                requestBuilder.headers(trans2Headers(headers));

                Request request = requestBuilder.build();
                FlutterHttp.applyRequestTimeout(request, connectTimeout, writeTimeout, readTimeout);

                OkHttpClient client = FlutterHttp.getClient();
                Call call = client.newCall(request);
                call.enqueue(callback);
            }
        });
    }

    /**
     * Same flow as post, but the body is always body serialized to JSON and sent with PUT.
     */
    public static void put(final String url, final Map<String, ?> body, final Map<String, ?> params, final Map<String, ?> headers, final Callback callback, final int connectTimeout, final int writeTimeout, final int readTimeout) {

        final ConcurrentHashMap finalConcurrentHashMap = convertConCurrentHashMap(params);
        sHandler.post(new Runnable() {

            @Override
            public void run() {

                Request.Builder requestBuilder = new Request.Builder();
                requestBuilder.url(UrlUtils.buildPostUrl(url, finalConcurrentHashMap, ""));
                requestBuilder.put(RequestBody.create(JSON, FlutterHttp.toJson(body)));
                requestBuilder.headers(trans2Headers(headers));

                Request request = requestBuilder.build();
                FlutterHttp.applyRequestTimeout(request, connectTimeout, writeTimeout, readTimeout);
                OkHttpClient client = FlutterHttp.getClient();
                Call call = client.newCall(request);
                call.enqueue(callback);
            }
        });
    }

    /**
     * Sends the file at filePath as the whole raw POST body with the octet-stream type, not as a
     * multipart form.
     */
    public static void upload(final String url, final String filePath, final Map<String, ?> params, final Map<String, ?> headers, final Callback callback, final int connectTimeout, final int writeTimeout, final int readTimeout) {
        final ConcurrentHashMap finalConcurrentHashMap = convertConCurrentHashMap(params);
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                File file = new File(filePath);
                // The file is read when OkHttp writes the request, not here, so it must still
                // exist once the call executes.
                RequestBody body = RequestBody.create(STREAM, file);
                Request.Builder requestBuilder = new Request.Builder();
                requestBuilder.url(UrlUtils.buildPostUrl(url, finalConcurrentHashMap, ""));
                requestBuilder.post(body);
                requestBuilder.headers(trans2Headers(headers));

                Request request = requestBuilder.build();
                FlutterHttp.applyRequestTimeout(request, connectTimeout, writeTimeout, readTimeout);
                OkHttpClient client = FlutterHttp.getClient();
                Call call = client.newCall(request);
                call.enqueue(callback);
            }
        });
    }

    /**
     * Serializes through the shared Jsons helper; post and put use it for Map bodies.
     */
    public static String toJson(Map<String, ?> map) {
        return Jsons.toJson(map);
    }

    /**
     * One looper thread builds and enqueues every request in submission order, keeping that work
     * off the Flutter caller's thread; the network I/O itself runs on OkHttp's dispatcher.
     */
    public static final Handler sHandler;

    static {
        // Started once during class initialization and never quit, so the thread lives for the
        // whole process.
        HandlerThread thread = new HandlerThread(TAG);
        thread.start();
        sHandler = new Handler(thread.getLooper());
    }

    /**
     * Maps a failure to a channel error, where the order of checks decides the code. A
     * ConnectException gets -1. A message containing "failed to connect to" gets -2, even on a
     * timeout. A SocketTimeoutException gets -3, and any other IOException gets -4. Codes -1 to -3
     * increment sErrorCount.
     */
    public static void handleFailedResponse(IOException e, MethodChannel.Result result) {
        if (e instanceof ConnectException) {
            result.error("-1", "连接失败，请检查手机是否已联网", Log.getStackTraceString(e));
            ++sErrorCount;
        } else if (e.getMessage() != null && e.getMessage().contains("failed to connect to")) {
            result.error("-2", "无法连接服务器，请稍候重试或联系客服", Log.getStackTraceString(e));
            ++sErrorCount;
        } else if (e instanceof SocketTimeoutException) {
            result.error("-3", "连接超时，请保障网络畅通再重试", Log.getStackTraceString(e));
            ++sErrorCount;
        } else if (e instanceof IOException) {
            result.error("-4", "请求超时, 请保障网络畅通再重试", Log.getStackTraceString(e));
        } else {
            result.error("-5", "网络连接错误，请联系客服", null);
        }
        // Nothing in this class resets the counter. For example, after three counted failures the
        // count is 3 and nothing happens; the fourth makes it 4 and disables DNS optimization, and
        // every later counted or uncounted failure calls setEnable(false) again.
        if (sErrorCount > 3) {
            DnsOptimizeAdapter.setEnable(false);
        }
    }

    /**
     * A null map gives empty headers. Each value is turned into text with String.valueOf, so a
     * null value is sent as the text "null". Header names and values are passed to OkHttp's
     * Headers.Builder without any checks.
     */
    public static Headers trans2Headers(Map map) {
        Headers.Builder builder = new Headers.Builder();
        if (map == null) {
            return builder.build();
        }
        Set<String> keys = map.keySet();
        for (String key : keys) {
            builder.add(key, String.valueOf(map.get(key)));
        }
        return builder.build();
    }

    /**
     * Switches IKLog output and sets Xlog console output to match the same flag.
     */
    public static void setLogEnable(boolean logEnable) {
        IKLog.getLoggerConfig().showLog = logEnable;
        Xlog.setConsoleLogOpen(IKLog.getLoggerConfig().showLog);
    }

    /**
     * Changes only the flag; if the default builder has already been built, its proxy setting
     * stays as it was.
     */
    public static void setDebug(boolean debug) {
        sIsDebug = debug;
    }

    /**
     * Logs the new value and stores it in sIsEnableCertificate.
     */
    public static void enableVerifyCertificate(boolean enable) {
        IKLog.i(TAG, "enableVerifyCertificate: " + enable);
        sIsEnableCertificate = enable;
    }
}
