/*
 * A static facade over the HttpWorker singleton, which is obtained from NetworkContext's app
 * context on every call. The get, put and plain post methods forward their arguments unchanged.
 * Each post* variant first creates an NvwaURLBuilder, sets a distinct request-type byte on it, and
 * hands it to the entity through entity.builder, so the entity must be configured this way before
 * HttpWorker.post runs.
 */
package com.obronix.common.network.api;

import com.quavatro.cyvozo.network.builder.DefaultURLBuilder;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;
import com.quavatro.cyvozo.network.http.HttpWorker;
import com.quavatro.cyvozo.network.http.NetworkCallback;
import com.quavatro.cyvozo.network.http.ProgressListener;
import com.quavatro.cyvozo.network.http.param.IParamEntity;
import com.quavatro.cyvozo.network.http.responser.AbstractResponser;
import com.quavatro.cyvozo.network.http.responser.RspInkeDefault;
import com.obronix.common.network.NetworkContext;

import okhttp3.Call;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class HttpWorkerWrapper {

    /**
     * Subscribes on the io scheduler and delivers results to the subscriber on the main thread.
     * The returned Subscription is the subscription.
     */
    public static <T> Subscription asynchronousDoObservable(Observable<T> observable, DefaultSubscriber<T> subscriber) {
        // Unsubscribing the returned Subscription stops further callbacks to the subscriber.
        return observable.subscribeOn(rx.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber);
    }

    public static <T extends AbstractResponser> Observable<T> get(IParamEntity entity, T rsp, NetworkCallback<T> callback, final byte requestListType) {
        // requestListType is passed through unchanged.
        return HttpWorker.getInstace(NetworkContext.getAppContext()).get(entity, rsp, callback, requestListType);
    }

    public static <T extends AbstractResponser> Observable<T> post(IParamEntity entity, T rsp, NetworkCallback<T> callback, final byte requestListType) {
        return HttpWorker.getInstace(NetworkContext.getAppContext()).post(entity, rsp, callback, requestListType);
    }

    public static <E> Observable<RspInkeDefault<E>> postArray(IParamEntity entity, RspInkeDefault<E> rsp, NetworkCallback<RspInkeDefault<E>> callback, final byte requestListType) {
        // The NvwaURLBuilder constructor sets request type 0, and the next line overrides it with
        // 5.
        DefaultURLBuilder inkeURLBuilder = new NvwaURLBuilder();
        inkeURLBuilder.setRequestType((byte) 5);
        entity.builder(inkeURLBuilder);
        return HttpWorker.getInstace(NetworkContext.getAppContext()).post(entity, rsp, callback, requestListType);
    }

    public static <E> Observable<RspInkeDefault<E>> postByte(IParamEntity entity, RspInkeDefault<E> rsp, NetworkCallback<RspInkeDefault<E>> callback, final byte requestListType) {
        // Same flow as postArray, with request type 4.
        DefaultURLBuilder inkeURLBuilder = new NvwaURLBuilder();
        inkeURLBuilder.setRequestType((byte) 4);
        entity.builder(inkeURLBuilder);
        return HttpWorker.getInstace(NetworkContext.getAppContext()).post(entity, rsp, callback, requestListType);
    }

    public static <E> Observable<RspInkeDefault<E>> postEmptyBody(IParamEntity entity, RspInkeDefault<E> rsp, NetworkCallback<RspInkeDefault<E>> callback, final byte requestListType) {
        // Same flow as postArray, with request type 7.
        DefaultURLBuilder inkeURLBuilder = new NvwaURLBuilder();
        inkeURLBuilder.setRequestType((byte) 7);
        entity.builder(inkeURLBuilder);
        return HttpWorker.getInstace(NetworkContext.getAppContext()).post(entity, rsp, callback, requestListType);
    }

    public static <E> Observable<RspInkeDefault<E>> postFormData(IParamEntity entity, RspInkeDefault<E> rsp, NetworkCallback<RspInkeDefault<E>> callback, final byte requestListType) {
        // Same flow as postArray, with request type 2.
        DefaultURLBuilder inkeURLBuilder = new NvwaURLBuilder();
        inkeURLBuilder.setRequestType((byte) 2);
        entity.builder(inkeURLBuilder);
        return HttpWorker.getInstace(NetworkContext.getAppContext()).post(entity, rsp, callback, requestListType);
    }

    public static <E> Observable<RspInkeDefault<E>> postJson(IParamEntity entity, RspInkeDefault<E> rsp, NetworkCallback<RspInkeDefault<E>> callback, final byte requestListType) {
        // Same flow as postArray, with request type 1.
        DefaultURLBuilder inkeURLBuilder = new NvwaURLBuilder();
        inkeURLBuilder.setRequestType((byte) 1);
        entity.builder(inkeURLBuilder);
        return HttpWorker.getInstace(NetworkContext.getAppContext()).post(entity, rsp, callback, requestListType);
    }

    public static <E> Observable<RspInkeDefault<E>> postJsonString(IParamEntity entity, RspInkeDefault<E> rsp, NetworkCallback<RspInkeDefault<E>> callback, final byte requestListType) {
        // Same flow as postArray, with request type 6.
        DefaultURLBuilder inkeURLBuilder = new NvwaURLBuilder();
        inkeURLBuilder.setRequestType((byte) 6);
        entity.builder(inkeURLBuilder);
        return HttpWorker.getInstace(NetworkContext.getAppContext()).post(entity, rsp, callback, requestListType);
    }

    public static <E> Observable<RspInkeDefault<E>> postStream(IParamEntity entity, RspInkeDefault<E> rsp, NetworkCallback<RspInkeDefault<E>> callback, final byte requestListType) {
        // Same flow as postArray, with request type 3.
        DefaultURLBuilder inkeURLBuilder = new NvwaURLBuilder();
        inkeURLBuilder.setRequestType((byte) 3);
        entity.builder(inkeURLBuilder);
        return HttpWorker.getInstace(NetworkContext.getAppContext()).post(entity, rsp, callback, requestListType);
    }

    /**
     * Unlike get and post, this method takes a ProgressListener instead of a request-list type.
     */
    public static <T extends AbstractResponser> Observable<T> put(IParamEntity entity, T rsp, NetworkCallback<T> callback, ProgressListener listener) {
        return HttpWorker.getInstace(NetworkContext.getAppContext()).put(entity, rsp, callback, listener);
    }

    /**
     * This is an instance method, unlike the others, so it needs a HttpWorkerWrapper object. The
     * returned okhttp Call can be used to cancel the download.
     */
    public Call downLoad(String url, String path, ProgressListener listener) {
        return HttpWorker.getInstace(NetworkContext.getAppContext()).downLoad(url, path, listener);
    }

    /**
     * The erasure differs from the generic get above, so both overloads coexist. Java picks this
     * more specific one for RspInkeDefault arguments, and it forwards in the same way.
     */
    public static <E> Observable<RspInkeDefault<E>> get(IParamEntity entity, RspInkeDefault<E> rsp, NetworkCallback<RspInkeDefault<E>> callback, final byte requestListType) {
        return HttpWorker.getInstace(NetworkContext.getAppContext()).get(entity, rsp, callback, requestListType);
    }

    public static <T extends AbstractResponser> Observable<T> post(IParamEntity entity, T rsp, NetworkCallback<T> callback) {
        // A convenience overload that always uses request-list type 0.
        return HttpWorker.getInstace(NetworkContext.getAppContext()).post(entity, rsp, callback, (byte) 0);
    }

    public static <T extends AbstractResponser> Observable<T> post(IParamEntity entity, T rsp, NetworkCallback<T> callback, ProgressListener listener) {
        return HttpWorker.getInstace(NetworkContext.getAppContext()).post(entity, rsp, callback, listener);
    }
}
