/*
 * RxJava subscriber base for network responses that routes each result to onSuccess or to a
 * two-argument onError, and logs transport errors with mErrorMessage attached.
 */
package com.quavatro.cyvozo.network.http;

import android.util.Log;

import com.quavatro.cyvozo.network.http.responser.AbstractResponser;

import rx.Subscriber;

public abstract class NetworkSubscriber<T extends AbstractResponser> extends Subscriber<T> {

    public String mErrorMessage;

    public NetworkSubscriber(String errorMessage) {
        this.mErrorMessage = errorMessage;
    }

    public NetworkSubscriber() {
    }

    @Override
    public void onCompleted() {

    }

    @Override
    public void onError(Throwable e) {
        Log.e("NetworkSubscriber", Log.getStackTraceString(new DefaultSubscriber.InkeSubscriberException(mErrorMessage, e)));
        // Transport failures reach subclasses with the Throwable and a null response, so which
        // argument is null tells the two kinds of error apart.
        onError(e, null);
    }

    @Override
    public void onNext(T t) {
        // Success needs a non-null response that reports isSuccess and carries a param entity;
        // otherwise onError gets a null Throwable and the response, which may itself be null.
        if (t != null && t.isSuccess() && t.getParamEntity() != null) {
            onSuccess(t);
        } else {
            onError(null, t);
        }
    }

    public abstract void onError(Throwable e, T t);

    public abstract void onSuccess(T t);
}
