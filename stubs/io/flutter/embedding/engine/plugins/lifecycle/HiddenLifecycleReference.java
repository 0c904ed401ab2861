// Stands in for the Flutter embedding's HiddenLifecycleReference (Flutter embedding, not served on Maven Central).
package io.flutter.embedding.engine.plugins.lifecycle;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;

/** Wraps the host's Lifecycle so plugins without the lifecycle library still compile. */
public class HiddenLifecycleReference {
    @NonNull
    private final Lifecycle lifecycle;

    public HiddenLifecycleReference(@NonNull Lifecycle lifecycle) {
        this.lifecycle = lifecycle;
    }

    @NonNull
    public Lifecycle getLifecycle() {
        return lifecycle;
    }
}
