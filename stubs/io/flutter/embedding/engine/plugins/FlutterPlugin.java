// Stands in for the Flutter embedding's FlutterPlugin (Flutter embedding, not served on Maven Central).
package io.flutter.embedding.engine.plugins;

import android.content.Context;

import androidx.annotation.NonNull;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.platform.PlatformViewRegistry;
import io.flutter.view.TextureRegistry;

/** A plugin added to a FlutterEngine through {@link PluginRegistry#add}. */
public interface FlutterPlugin {

    void onAttachedToEngine(@NonNull FlutterPluginBinding binding);

    void onDetachedFromEngine(@NonNull FlutterPluginBinding binding);

    /** What the engine gives a plugin: the app context, the messenger, textures, asset paths and platform views. */
    class FlutterPluginBinding {
        private final Context applicationContext;
        private final BinaryMessenger binaryMessenger;
        private final TextureRegistry textureRegistry;
        private final FlutterAssets flutterAssets;
        private final PlatformViewRegistry platformViewRegistry;

        public FlutterPluginBinding(@NonNull Context applicationContext, @NonNull BinaryMessenger binaryMessenger,
                                    @NonNull TextureRegistry textureRegistry, @NonNull FlutterAssets flutterAssets,
                                    @NonNull PlatformViewRegistry platformViewRegistry) {
            this.applicationContext = applicationContext;
            this.binaryMessenger = binaryMessenger;
            this.textureRegistry = textureRegistry;
            this.flutterAssets = flutterAssets;
            this.platformViewRegistry = platformViewRegistry;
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

        @NonNull
        public PlatformViewRegistry getPlatformViewRegistry() {
            return platformViewRegistry;
        }
    }

    /** Resolves Flutter asset names to AssetManager paths. */
    interface FlutterAssets {
        @NonNull
        String getAssetFilePathByName(@NonNull String assetFileName);
    }
}
