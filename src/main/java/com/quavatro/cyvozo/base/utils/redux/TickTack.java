/*
 * Runs a one-second tick on the main thread from the moment the class is loaded, bumping a shared
 * counter and notifying registered listeners on the following frame. Listeners live in one static
 * list; countDown and onTicks wrap a caller's listener with its own counter and hand back a
 * Runnable that unregisters the wrapper.
 */
package com.quavatro.cyvozo.base.utils.redux;

import android.os.Handler;
import android.os.Looper;
import android.view.Choreographer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class TickTack {

    public static final AtomicInteger tick = new AtomicInteger(0);

    public static final Handler uiHandler = new Handler(Looper.getMainLooper());

    static {
        // The first tick fires one second after class loading, and the runnable reposts itself
        // after each tick so ticking continues.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onTick(tick.incrementAndGet());
                uiHandler.postDelayed(this, 1000);
            }
        }, 1000);
        // Assigned after the post but before the first delayed run, so onTick never sees a null
        // list.
        tickListeners = new ArrayList<>(10);
    }

    public static final List<OnTickListener> tickListeners;

    public static void addOnTickListener(OnTickListener listener) {
        tickListeners.add(listener);
    }

    public static Runnable countDown(final int seconds, final OnTickListener onTickListener) {
        final OnTickListener wrap = new OnTickListener() {
            public int reminds = seconds;

            @Override
            public void onTick(int _tick) {
                // Decrements before reporting: with seconds = 3 the listener receives 2, 1, 0, and
                // the wrapper removes itself after 0.
                onTickListener.onTick(--reminds);
                if (reminds == 0) {
                    tickListeners.remove(this);
                }
            }
        };
        tickListeners.add(wrap);
        return new Runnable() {
            @Override
            public void run() {
                tickListeners.remove(wrap);
            }
        };
    }

    public static int currentTick() {
        return tick.get();
    }

    public static void onTick(final int tick) {
        final List<OnTickListener> listeners = tickListeners;
        if (listeners.isEmpty()) {
            return;
        }
        // Notification is deferred to the next Choreographer frame, so listeners run in step with
        // drawing rather than at the handler tick.
        Choreographer.getInstance().postFrameCallback(new Choreographer.FrameCallback() {
            @Override
            public void doFrame(long frameTimeNanos) {
                // Iterate a snapshot: listeners may remove themselves while being notified
                for (OnTickListener listener : new ArrayList<>(listeners)) {
                    listener.onTick(tick);
                }
            }
        });
    }

    public static Runnable onTicks(final int ticks, final OnTickListener listener) {
        final OnTickListener wrap = new OnTickListener() {
            public int tick = 0;
            @Override
            public void onTick(int _tick) {
                // Counts ticks since registration: with ticks = 5 the listener fires on the 5th,
                // 10th and later multiples, always receiving 5 rather than the global tick.
                if ((++tick % ticks) == 0) {
                    listener.onTick(ticks);
                }
            }
        };
        addOnTickListener(wrap);
        return new Runnable() {
            @Override
            public void run() {
                removeOnTickListener(wrap);
            }
        };
    }

    public static void removeOnTickListener(OnTickListener listener) {
        tickListeners.remove(listener);
    }

    public interface OnTickListener {
        void onTick(int tick);
    }

}
