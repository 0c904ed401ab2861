// Stands in for the Flutter embedding's FlutterPlugin (Flutter embedding, not served on Maven Central).
package io.flutter.embedding.engine.plugins;

import android.content.Context;

import androidx.annotation.NonNull;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.view.TextureRegistry;

/** A plugin added to a FlutterEngine through {@link PluginRegistry#add}. */
public interface FlutterPlugin {

    void onAttachedToEngine(@NonNull FlutterPluginBinding binding);

    void onDetachedFromEngine(@NonNull FlutterPluginBinding binding);

    /** What the engine gives a plugin: the app context, the messenger, textures and asset paths. */
    class FlutterPluginBinding {
        private final Context applicationContext;
        private final BinaryMessenger binaryMessenger;
        private final TextureRegistry textureRegistry;
        private final FlutterAssets flutterAssets;

        public FlutterPluginBinding(@NonNull Context applicationContext, @NonNull BinaryMessenger binaryMessenger,
                                    @NonNull TextureRegistry textureRegistry, @NonNull FlutterAssets flutterAssets) {
            this.applicationContext = applicationContext;
            this.binaryMessenger = binaryMessenger;
            this.textureRegistry = textureRegistry;
            this.flutterAssets = flutterAssets;
        }

        @NonNull
        public Context getApplicationContext() {
            return applicationContext;
        }

        @NonNull
        public BinaryMessenger getBinaryMessenger() {
            return binaryMessenger;
        }

        @NonNull
        public TextureRegistry getTextureRegistry() {
            return textureRegistry;
        }

        @NonNull
        public FlutterAssets getFlutterAssets() {
            return flutterAssets;
        }
    }

    /** Resolves Flutter asset names to AssetManager paths. */
    interface FlutterAssets {
        @NonNull
        String getAssetFilePathByName(@NonNull String assetFileName);
    }
}
