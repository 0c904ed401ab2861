// Stands in for the Flutter embedding's ExclusiveAppComponent (Flutter embedding, not served on Maven Central).
package io.flutter.embedding.android;

import androidx.annotation.NonNull;

/** A host (activity) that holds an engine alone and can be told another host took it over. */
public interface ExclusiveAppComponent<T> {
    /** Another host attached to the engine: this one must let go of it. */
    void detachFromFlutterEngine();

    @NonNull
    T getAppComponent();
}
