/*
 * Logs any stream error under the "DefaultSubscriber" log tag, wrapped with this subscriber's tag.
 * Completion and emitted items are ignored.
 */
package com.quavatro.cyvozo.network.http;

import android.util.Log;

import rx.Subscriber;

public class DefaultSubscriber<T> extends Subscriber<T> {
    public String tag = "";

    public DefaultSubscriber(String str) {
        this.tag = str;
    }

    @Override // rx.Subscriber
    public void onCompleted() {
    }

    @Override // rx.Subscriber
    public void onError(Throwable th) {
        // The wrapper carries the tag as its message and the original error as its cause, so both
        // appear in the logged stack trace. Nothing is rethrown.
        Log.e("DefaultSubscriber", Log.getStackTraceString(new InkeSubscriberException(this.tag, th)));
    }

    @Override // rx.Subscriber
    public void onNext(T t) {
    }

    public static class InkeSubscriberException extends RuntimeException {
        public InkeSubscriberException(String str, Throwable th) {
            super(str, th);
        }
    }
}
