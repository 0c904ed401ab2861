// Stands in for the Flutter embedding's ActivityAware (Flutter embedding, not served on Maven Central).
package io.flutter.embedding.engine.plugins.activity;

import androidx.annotation.NonNull;

/** A FlutterPlugin that wants to know the activity the engine is attached to. */
public interface ActivityAware {
    void onAttachedToActivity(@NonNull ActivityPluginBinding binding);

    void onDetachedFromActivityForConfigChanges();

    void onReattachedToActivityForConfigChanges(@NonNull ActivityPluginBinding binding);

    void onDetachedFromActivity();
}
