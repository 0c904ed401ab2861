// Stands in for the LifecycleRegistry that the Flutter embedding's FlutterActivity keeps (Flutter embedding, not served on Maven Central).
package io.flutter.embedding.android;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Lifecycling;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The lifecycle of a FlutterActivity (only lifecycle-common is on the class path, so not
 * LifecycleRegistry). It keeps the state and brings every observer to it one event at a time:
 * upward in the order observers were added, downward in reverse; a new observer is brought up to
 * the current state at once. Observers are adapted as LifecycleRegistry does (Lifecycling), so
 * LifecycleEventObserver and DefaultLifecycleObserver both work. Main thread only.
 */
final class HostLifecycle extends Lifecycle {
    private final LifecycleOwner owner;
    private final Map<LifecycleObserver, ObserverWithState> observers = new LinkedHashMap<>();
    private State state = State.INITIALIZED;

    HostLifecycle(@NonNull LifecycleOwner owner) {
        this.owner = owner;
    }

    @NonNull
    @Override
    public State getCurrentState() {
        return state;
    }

    @Override
    public void addObserver(@NonNull LifecycleObserver observer) {
        if (observers.containsKey(observer)) {
            return;
        }
        final ObserverWithState entry = new ObserverWithState(observer,
                state == State.DESTROYED ? State.DESTROYED : State.INITIALIZED);
        observers.put(observer, entry);
        moveUp(entry);
    }

    @Override
    public void removeObserver(@NonNull LifecycleObserver observer) {
        observers.remove(observer);
    }

    /** Moves to the state after the event and tells the observers. */
    void handleLifecycleEvent(@NonNull Event event) {
        final State previous = state;
        state = event.getTargetState();
        final List<ObserverWithState> entries = new ArrayList<>(observers.values());
        if (state.compareTo(previous) < 0) {
            Collections.reverse(entries);
            for (ObserverWithState entry : entries) {
                moveDown(entry);
            }
        } else {
            for (ObserverWithState entry : entries) {
                moveUp(entry);
            }
        }
    }

    private void moveUp(ObserverWithState entry) {
        while (entry.state.compareTo(state) < 0 && observers.containsValue(entry)) {
            final Event event = Event.upFrom(entry.state);
            if (event == null) {
                break;
            }
            entry.dispatch(owner, event);
        }
    }

    private void moveDown(ObserverWithState entry) {
        while (entry.state.compareTo(state) > 0 && observers.containsValue(entry)) {
            final Event event = Event.downFrom(entry.state);
            if (event == null) {
                // INITIALIZED straight to DESTROYED: no event to send.
                entry.state = state;
                break;
            }
            entry.dispatch(owner, event);
        }
    }

    private static final class ObserverWithState {
        private State state;
        private final LifecycleEventObserver observer;

        ObserverWithState(LifecycleObserver observer, State initialState) {
            this.observer = Lifecycling.lifecycleEventObserver(observer);
            this.state = initialState;
        }

        void dispatch(LifecycleOwner owner, Event event) {
            final State newState = event.getTargetState();
            observer.onStateChanged(owner, event);
            state = newState;
        }
    }
}
