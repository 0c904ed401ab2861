// Stands in for the Flutter embedding's v1 PluginRegistry and its listener interfaces (Flutter embedding, not served on Maven Central).
package io.flutter.plugin.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/** The v1 plugin registry: plugins register under a key through a {@link Registrar}. */
public interface PluginRegistry {

    /** Returns a registrar for the plugin key; a key may be used once. */
    @NonNull
    Registrar registrarFor(@NonNull String pluginKey);

    /** Whether a registrar was handed out for the key. */
    boolean hasPlugin(@NonNull String pluginKey);

    /** What a v1 plugin gets to register itself. */
    interface Registrar {
        /** The activity the engine is attached to, or null. */
        @Nullable
        Activity activity();

        /** The application context. */
        @NonNull
        Context context();

        /** The activity if there is one, else the application context. */
        @NonNull
        Context activeContext();

        /** The messenger for the plugin's channels. */
        @NonNull
        BinaryMessenger messenger();
    }

    /** Gets the results of permission requests made by the host activity. */
    interface RequestPermissionsResultListener {
        /** @return true if the listener handled the result. */
        boolean onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults);
    }

    /** Gets the intents delivered to the host activity by onNewIntent. */
    interface NewIntentListener {
        /** @return true if the listener handled the intent. */
        boolean onNewIntent(@NonNull Intent intent);
    }
}
