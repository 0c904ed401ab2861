package com.quavatro.cyvozo.base.utils.rx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.text.Editable;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import rx.Subscription;

/** Click and text observables, subscribed as any caller does: with an unbounded request. */
@RunWith(RobolectricTestRunner.class)
public class RxViewTest {

    /** Subscribes on another thread, so that a subscribe that never returns fails the test. */
    private static Subscription subscribe(Callable<Subscription> subscribe) throws Exception {
        ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
            Thread thread = new Thread(r);
            thread.setDaemon(true);
            return thread;
        });
        try {
            return executor.submit(subscribe).get(5, TimeUnit.SECONDS);
        } finally {
            executor.shutdownNow();
        }
    }

    @Test
    public void clicksAndTextChangesAreEmittedUntilUnsubscribed() throws Exception {
        TextView view = new TextView(RuntimeEnvironment.getApplication());
        List<View> clicks = new ArrayList<>();
        List<String> texts = new ArrayList<>();

        Subscription clickSubscription = subscribe(() -> RxView.clicks(view).subscribe(clicks::add));
        Subscription textSubscription = subscribe(() -> RxView.watchText(view).subscribe((Editable e) -> texts.add(e.toString())));
        view.performClick();
        view.setText("hi");
        assertEquals(1, clicks.size());
        assertSame(view, clicks.get(0));
        assertEquals("[hi]", texts.toString());

        clickSubscription.unsubscribe();
        textSubscription.unsubscribe();
        view.performClick();
        view.setText("again");
        assertFalse(view.hasOnClickListeners());
        assertEquals(1, clicks.size());
        assertEquals("[hi]", texts.toString());
    }
}
