/*
 * Bridges an OkHttp call into an RxJava Emitter. Each subscription builds a fresh Call from the
 * stored request on the stored client, enqueues it, emits one NetWorkResultEntity passed through
 * NetworkRspInterceptor.intercept, and then completes. Socket timeouts are signalled as Rx errors,
 * while every other I/O failure is emitted as a normal value marked failed. Unsubscribing cancels
 * whichever Call the field holds at that moment.
 */
package com.quavatro.cyvozo.network.http;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Response;

import java.io.IOException;
import java.net.SocketTimeoutException;

import rx.Emitter;

import rx.functions.Action1;
import rx.functions.Cancellable;

public class OkHttpAfterRequestOnSubscribe implements Action1<Emitter<NetWorkResultEntity>> {

    public Call call;

    public OkHttpClient client;

    public OkHttpAfterRequestOnSubscribe(OkHttpClient client, Call call) {
        this.call = call;
        this.client = client;
    }

    @Override
    public void call(final Emitter<NetWorkResultEntity> emitter) {
        Callback callback = new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The whole body is read into a string before emitting, so the entity holds the
                // full text.
                String responseStr = response.body().string();
                Headers headers = response.headers();
                NetWorkResultEntity restResult = new NetWorkResultEntity(responseStr, headers);
                emitter.onNext(NetworkRspInterceptor.intercept(restResult));
                emitter.onCompleted();
                response.body().close();
            }

            @Override
            public void onFailure(Call call, IOException e) {
                // Only timeouts end the stream with onError. Other failures become an entity with
                // an empty body, null headers and the exception message.
                if (e instanceof SocketTimeoutException) {
                    emitter.onError(e);
                } else {
                    NetWorkResultEntity errorInfo = new NetWorkResultEntity("", null);
                    errorInfo.setErrorMessage(e.getMessage());
                    emitter.onNext(NetworkRspInterceptor.intercept(errorInfo));
                    emitter.onCompleted();
                }
            }
        };

        Cancellable cancellable = new Cancellable() {
            @Override
            public void cancel() throws Exception {
                // Reads the field when cancel runs, so it reaches the Call created below rather
                // than the one given to the constructor.
                call.cancel();
            }
        };

        emitter.setCancellation(cancellable);

        // An OkHttp Call can run only once, so each subscription copies the original request into
        // a new Call, which also replaces the field.
        call = client.newCall(call.request());
        call.enqueue(callback);
    }
}
