// Stands in for the Flutter embedding's TextureRegistry (Flutter embedding, not served on Maven Central).
package io.flutter.view;

import android.graphics.SurfaceTexture;

import androidx.annotation.NonNull;

/** Hands out textures that Java draws into and Dart shows by id. */
public interface TextureRegistry {

    /** Creates a SurfaceTexture and registers it under a new id. */
    @NonNull
    SurfaceTextureEntry createSurfaceTexture();

    /** One registered SurfaceTexture. */
    interface SurfaceTextureEntry {
        @NonNull
        SurfaceTexture surfaceTexture();

        /** The id Dart's Texture widget uses. */
        long id();

        /** Releases the texture and unregisters the id. */
        void release();
    }
}
