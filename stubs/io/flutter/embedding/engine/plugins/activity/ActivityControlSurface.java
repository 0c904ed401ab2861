// Stands in for the Flutter embedding's ActivityControlSurface (Flutter embedding, not served on Maven Central).
package io.flutter.embedding.engine.plugins.activity;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;

import io.flutter.embedding.android.ExclusiveAppComponent;

/** How the host activity tells the engine's plugins about itself. */
public interface ActivityControlSurface {

    /**
     * Attaches the engine's ActivityAware plugins to the activity. An activity attached before is
     * told it lost the engine and is detached first.
     */
    void attachToActivity(@NonNull ExclusiveAppComponent<Activity> exclusiveActivity, @NonNull Lifecycle lifecycle);

    /** The activity goes away for a configuration change and a new one will attach. */
    void detachFromActivityForConfigChanges();

    void detachFromActivity();

    /** @return true if a listener handled the result. */
    boolean onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults);

    void onNewIntent(@NonNull Intent intent);
}
