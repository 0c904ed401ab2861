/*
 * Turns Android view events into RxJava Observables: clicks emits the view on each click, and
 * watchText emits the text after each change. Each subscription installs a listener and registers
 * an unsubscribe action. That action removes the listener and sets a disposed flag, which the
 * listener checks before calling onNext.
 */
package com.quavatro.cyvozo.base.utils.rx;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.quavatro.cyvozo.base.utils.Capture;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action0;
import rx.subscriptions.Subscriptions;

public class RxView {
    public static <T extends View> Observable<T> clicks(final T view) {
        // The flag is created once per clicks call, so every subscription of the returned
        // Observable shares it, and nothing resets it.
        final Capture<Boolean> disposed = Capture.of(false);
        Observable<T> observable = Observable.create(new Observable.OnSubscribe<T>() {
            @Override
            public void call(final Subscriber<? super T> observer) {
                // setOnClickListener replaces any listener already on the view, including one
                // installed by an earlier subscription.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!disposed.get())
                            observer.onNext(view);
                    }
                });
                observer.add(Subscriptions.create(new Action0() {
                    @Override
                    public void call() {
                        disposed.set(true);
                        view.setOnClickListener(null);
                    }
                }));
            }
        });
        return observable;
    }

    public static <V extends TextView> Observable<Editable> watchText(final V view) {
        // Holds the watcher so the unsubscribe action can remove the same instance that was added.
        // The watcher is created on the first subscription and reused by later ones.
        final Capture<TextWatcher> textWatcherCapture = Capture.of((TextWatcher) null);
        final Capture<Boolean> disposed = Capture.of(false);
        return Observable.create(new Observable.OnSubscribe<Editable>() {
            @Override
            public void call(final Subscriber<? super Editable> observer) {
                TextWatcher watcher = textWatcherCapture.get();
                if (watcher == null) {
                    watcher = new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                        }

                        @Override
                        public void afterTextChanged(Editable editable) {
                            // Emits the Editable passed after each change; beforeTextChanged and
                            // onTextChanged emit nothing.
                            if (!disposed.get())
                                observer.onNext(editable);
                        }
                    };
                    textWatcherCapture.set(watcher);
                }
                view.addTextChangedListener(watcher);
                // Removing the watcher stops further callbacks, and the flag also blocks any
                // callback that still reaches this watcher.
                observer.add(Subscriptions.create(new Action0() {
                    @Override
                    public void call() {
                        TextWatcher watcher = textWatcherCapture.get();
                        if (watcher != null) {
                            view.removeTextChangedListener(watcher);
                        }
                        disposed.set(true);
                    }
                }));
            }
        });

    }
}
