package com.talrivan.cupid.utils;

import android.os.Handler;
import android.os.Looper;

import com.talrivan.network.talrivan_network.FlutterHttp;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Plain GETs on the app's HTTP client; the callbacks run on the main looper, since they touch views.
 */
public class OkHttpUtils {

    /**
     * GETs url and hands the body text to onSuccess. A failed call or a non-2xx status goes to onFailure.
     */
    public static void get(String url, final ResultCallback<String> callback) {
        Request request;
        try {
            request = new Request.Builder().url(url).get().build();
        } catch (IllegalArgumentException e) {
            fail(callback, e);
            return;
        }
        FlutterHttp.getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(callback, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    final String body = response.body().string();
                    new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess(body));
                } catch (IOException e) {
                    fail(callback, e);
                } finally {
                    response.close();
                }
            }
        });
    }

    private static void fail(final ResultCallback<String> callback, final Exception e) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onFailure(e));
    }

    public abstract static class ResultCallback<T> {
        public abstract void onFailure(Exception e);

        public abstract void onSuccess(T response);
    }
}
