// Stands in for the Flutter embedding's FlutterRenderer (Flutter embedding, not served on Maven Central).
package io.flutter.embedding.engine.renderer;

import android.graphics.SurfaceTexture;

import androidx.annotation.NonNull;

import io.flutter.view.TextureRegistry;

import java.util.concurrent.atomic.AtomicLong;

/**
 * The engine's texture registry. No raster thread runs here: a texture is a SurfaceTexture with an
 * id, drawn into by the plugin and never composited.
 */
public class FlutterRenderer implements TextureRegistry {
    private final AtomicLong nextTextureId = new AtomicLong(0L);

    @NonNull
    @Override
    public SurfaceTextureEntry createSurfaceTexture() {
        return new SurfaceTextureRegistryEntry(nextTextureId.getAndIncrement(), new SurfaceTexture(0));
    }

    static final class SurfaceTextureRegistryEntry implements SurfaceTextureEntry {
        private final long id;
        @NonNull
        private final SurfaceTexture surfaceTexture;
        private boolean released;

        SurfaceTextureRegistryEntry(long id, @NonNull SurfaceTexture surfaceTexture) {
            this.id = id;
            this.surfaceTexture = surfaceTexture;
        }

        @NonNull
        @Override
        public SurfaceTexture surfaceTexture() {
            return surfaceTexture;
        }

        @Override
        public long id() {
            return id;
        }

        @Override
        public void release() {
            if (released) {
                return;
            }
            surfaceTexture.release();
            released = true;
        }
    }
}
