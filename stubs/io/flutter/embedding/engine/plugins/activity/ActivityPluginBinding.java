// Stands in for the Flutter embedding's ActivityPluginBinding (Flutter embedding, not served on Maven Central).
package io.flutter.embedding.engine.plugins.activity;

import android.app.Activity;

import androidx.annotation.NonNull;

import io.flutter.plugin.common.PluginRegistry;

/** What an ActivityAware plugin gets: the activity, its lifecycle and its callbacks. */
public interface ActivityPluginBinding {
    @NonNull
    Activity getActivity();

    /** A {@link io.flutter.embedding.engine.plugins.lifecycle.HiddenLifecycleReference}. */
    @NonNull
    Object getLifecycle();

    void addRequestPermissionsResultListener(@NonNull PluginRegistry.RequestPermissionsResultListener listener);

    void removeRequestPermissionsResultListener(@NonNull PluginRegistry.RequestPermissionsResultListener listener);

    void addOnNewIntentListener(@NonNull PluginRegistry.NewIntentListener listener);

    void removeOnNewIntentListener(@NonNull PluginRegistry.NewIntentListener listener);
}
