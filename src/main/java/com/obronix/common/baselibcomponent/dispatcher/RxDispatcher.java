/*
 * Turns a dispatched value into an Rx Observable held in the public observable field; only
 * dispatch(T) acts, and the field stays null until it is first called.
 */
package com.obronix.common.baselibcomponent.dispatcher;

import com.obronix.common.baselibcomponent.http.NvwaError;

import rx.Observable;
import rx.Subscriber;

public class RxDispatcher<T> implements Dispatcher<T> {

    public Observable <T> observable;

    @Override
    public void dispatch(final T data) {
        // Each call replaces the previous Observable; every later subscriber receives just this
        // one value and no completion signal.
        observable = Observable.create(new Observable.OnSubscribe<T>() {
            @Override
            public void call(Subscriber<? super T> subscriber) {
                subscriber.onNext(data);
            }
        });
    }

    @Override
    public void dispatch() {

    }

    @Override
    public void dispatch(NvwaError nvwaError) {

    }
}
