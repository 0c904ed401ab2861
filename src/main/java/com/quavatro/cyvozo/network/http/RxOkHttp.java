package com.quavatro.cyvozo.network.http;

import com.quavatro.cyvozo.network.http.retry.RetryStrategy;

import okhttp3.Call;
import okhttp3.OkHttpClient;

import rx.Emitter;
import rx.Observable;

/**
 * Makes an OkHttp call an Observable of its raw result. Each subscription sends the request anew,
 * so a retry strategy, when retrying is on, resends it.
 */
public class RxOkHttp {
    public final OkHttpClient client;
    public final Call call;
    public boolean isRetry;
    public RetryStrategy retryStrategy;

    private RxOkHttp(OkHttpClient client, Call call) {
        this.client = client;
        this.call = call;
    }

    public static RxOkHttp create(OkHttpClient client, Call call) {
        return new RxOkHttp(client, call);
    }

    public RxOkHttp setIsRetry(boolean isRetry) {
        this.isRetry = isRetry;
        return this;
    }

    public RxOkHttp setRetryStrategy(RetryStrategy retryStrategy) {
        this.retryStrategy = retryStrategy;
        return this;
    }

    public Observable<NetWorkResultEntity> enqueue() {
        Observable<NetWorkResultEntity> observable = Observable.create(new OkHttpAfterRequestOnSubscribe(client, call), Emitter.BackpressureMode.BUFFER);
        if (isRetry && retryStrategy != null) {
            observable = observable.retryWhen(retryStrategy);
        }
        return observable;
    }
}
