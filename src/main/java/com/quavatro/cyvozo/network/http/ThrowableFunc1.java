package com.quavatro.cyvozo.network.http;

import rx.functions.Func1;

/**
 * Maps an error of a request stream to a value (for {@code onErrorReturn}).
 */
public abstract class ThrowableFunc1<T> implements Func1<Throwable, T> {

    @Override
    public T call(Throwable throwable) {
        return throwableCall(throwable);
    }

    public abstract T throwableCall(Throwable throwable);
}
