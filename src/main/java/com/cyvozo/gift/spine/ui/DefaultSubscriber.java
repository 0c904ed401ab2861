package com.cyvozo.gift.spine.ui;

import android.util.Log;

import app.subscribe.Subscriber;

/**
 * Subscriber that ignores values and completion. On error it wraps the cause in an exception whose
 * message is the tag given here.
 */
public class DefaultSubscriber<T> extends Subscriber<T> {
    public String tag = "";

    public DefaultSubscriber(String str) {
        this.tag = str;
    }

    @Override // app.subscribe.Subscriber
    public void onCompleted() {
    }

    @Override // app.subscribe.Subscriber
    public void onError(Throwable th) {
        Log.getStackTraceString(new InkeSubscriberException(this.tag, th));
    }

    @Override // app.subscribe.Subscriber
    public void onNext(T t) {
    }

    public static class InkeSubscriberException extends RuntimeException {
        public InkeSubscriberException(String str, Throwable th) {
            super(str, th);
        }
    }
}
