package com.quavatro.cyvozo.network.http.retry;

import rx.Observable;
import rx.functions.Func1;

/**
 * Decides, from the stream of a request's errors, whether and when it is sent again (the
 * {@link Observable#retryWhen} handler).
 */
public interface RetryStrategy extends Func1<Observable<? extends Throwable>, Observable<?>> {
}
