/*
 * Builds OkHttp GET, POST and PUT requests on the shared client from OkHttpClientManager. Each
 * request is turned into an RxJava Observable through RxOkHttp, carrying the retry flag and
 * strategy. downLoad instead enqueues a call on a derived client whose interceptor wraps the body
 * in ProgressResponseBody. That body is streamed into a file, with progress and failures reported
 * to a ProgressListener. The request methods are static and synchronized on the class, so only one
 * of them runs at a time.
 */
package com.quavatro.cyvozo.network.http;

import com.quavatro.cyvozo.network.http.priority.Priority;
import com.quavatro.cyvozo.network.http.retry.RetryStrategy;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import rx.Observable;

public class OkHttpWorker {

    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    public static final MediaType TEXT = MediaType.parse("text/plain; charset=utf-8");


    /**
     * Copies every map entry into the builder with addHeader, which appends rather than replaces a
     * header of the same name; a null map leaves the builder unchanged.
     */
    public static Request.Builder addHeader(Request.Builder builder, Map<String, String> headerParams) {
        if (headerParams != null)
            for (String key : headerParams.keySet()) {
                builder.addHeader(key, headerParams.get(key));
            }
        return builder;
    }

    public static synchronized Observable<NetWorkResultEntity> getObservable(final String urlStr, Map<String, String> headerParams, boolean isRetry, RetryStrategy retryStrategy, Priority priority) {
        Request.Builder builder = new Request.Builder();
        builder = addHeader(builder, headerParams);
        builder.url(urlStr);
        Request request = builder.build();
        // newCall only creates the call; running it is left to the Observable returned by
        // RxOkHttp's enqueue.
        Call call = OkHttpClientManager.getClient().newCall(request);
        return RxOkHttp.create(OkHttpClientManager.getClient(), call).setIsRetry(isRetry).setRetryStrategy(retryStrategy).enqueue();
    }


    public static synchronized Observable<NetWorkResultEntity> postObservable(final String urlStr, RequestBody requestBody, Map<String, String> headerParams, boolean isRetry, RetryStrategy retryStrategy, Priority priority) {
        Request.Builder builder = new Request.Builder();
        builder = addHeader(builder, headerParams);
        builder.url(urlStr);
        // OkHttp's builder rejects a null body for POST, so requestBody must be non-null.
        builder.post(requestBody);
        Request request = builder.build();
        Call call = OkHttpClientManager.getClient().newCall(request);
        return RxOkHttp.create(OkHttpClientManager.getClient(), call).setIsRetry(isRetry).setRetryStrategy(retryStrategy).enqueue();
    }

    /**
     * PUT counterpart of postObservable, sending requestBody with the same headers and retry
     * settings.
     */
    public static synchronized Observable<NetWorkResultEntity> putObservable(final String urlStr, RequestBody requestBody, Map<String, String> headerParams, boolean isRetry, RetryStrategy retryStrategy, Priority priority) {
        Request.Builder builder = new Request.Builder();
        builder = addHeader(builder, headerParams);
        builder.url(urlStr);
        builder.put(requestBody);
        Request request = builder.build();
        Call call = OkHttpClientManager.getClient().newCall(request);
        return RxOkHttp.create(OkHttpClientManager.getClient(), call).setIsRetry(isRetry).setRetryStrategy(retryStrategy).enqueue();
    }

    /**
     * 下载
     */
    public static synchronized Call downLoad(final String urlStr, final String path, final ProgressListener listener) {
        // The returned Call is already enqueued, so the caller can cancel it; the body is read and
        // the file written on OkHttp's dispatcher threads.
        Request.Builder builder = new Request.Builder();
        builder.url(urlStr);
        Request request = builder.build();
        // A per-download client is derived so the progress interceptor applies only to this call,
        // not to requests on the shared client.
        OkHttpClient itClient = newIterClient(OkHttpClientManager.getClient(), listener);

        Call call = itClient.newCall(request);
        call.enqueue(new Callback() {
            FileOutputStream fos = null;

            @Override
            public void onFailure(Call call, IOException e) {
                listener.onFailure(call, e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                InputStream is = null;
                byte[] buf = new byte[1024];
                int len = 0;
                try {
                    // A non-2xx status is reported as an IOException naming the code, and no file
                    // is created.
                    if (!response.isSuccessful()) {
                        listener.onFailure(call, new IOException("Unexpected code " + response.code()));
                        return;
                    }
                    is = response.body().byteStream();
                    File file = new File(path);
                    // FileOutputStream opens without append, so an existing file at path is
                    // overwritten from the start.
                    fos = new FileOutputStream(file);
                    // Copies the body in 1024-byte chunks; reading through the wrapped body is
                    // what drives the progress updates.
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                    }
                    // No listener method is called on success here; completion shows only through
                    // the final progress update.
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    // The partial file is deleted only if it was opened, so a failure before
                    // creating it deletes nothing.
                    if (fos != null) {
                        new File(path).delete();
                    }
                    listener.onFailure(call, e);
                } finally {
                    // Closing the body releases the connection, also after the early return for a
                    // bad status.
                    response.body().close();
                    if (fos != null) {
                        fos.flush();
                        fos.close();
                    }
                }
            }
        });
        return call;
    }

    public static OkHttpClient newIterClient(OkHttpClient client, final ProgressListener listener) {
        // newBuilder gives a new client with the shared client's settings, leaving the original
        // without this interceptor.
        OkHttpClient.Builder builder = client.newBuilder();
        //增加拦截器
        builder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                // As an application interceptor it sees the final response, and replacing its body
                // makes every byte the caller reads pass through ProgressResponseBody.
                Response originalResponse = chain.proceed(chain.request());
                //包装响应体并返回
                Response.Builder proBuilder = originalResponse.newBuilder();
                proBuilder.body(new ProgressResponseBody(originalResponse.body(), listener));
                return proBuilder.build();
            }
        });
        return builder.build();
    }
}
