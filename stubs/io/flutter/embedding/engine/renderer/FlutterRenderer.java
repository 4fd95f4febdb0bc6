/*
 * Stand-in for the Flutter embedding (io.flutter.*, not served here): a plain in-process host.
 * The engine's TextureRegistry: ids count up from 0, release frees the SurfaceTexture once.
 */
package io.flutter.embedding.engine.renderer;

import android.graphics.SurfaceTexture;

import io.flutter.view.TextureRegistry;

import java.util.concurrent.atomic.AtomicLong;

public class FlutterRenderer implements TextureRegistry {
    private final AtomicLong nextTextureId = new AtomicLong(0L);

    @Override
    public SurfaceTextureEntry createSurfaceTexture() {
        SurfaceTexture surfaceTexture = new SurfaceTexture(0);
        surfaceTexture.detachFromGLContext();
        // Unlike Flutter's renderer, this never registers the texture with an engine, so frames
        // drawn into the SurfaceTexture reach no screen.
        return new SurfaceTextureRegistryEntry(nextTextureId.getAndIncrement(), surfaceTexture);
    }

    private static final class SurfaceTextureRegistryEntry implements SurfaceTextureEntry {
        private final long id;
        private final SurfaceTexture surfaceTexture;
        private boolean released;

        SurfaceTextureRegistryEntry(long id, SurfaceTexture surfaceTexture) {
            this.id = id;
            this.surfaceTexture = surfaceTexture;
        }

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
            if (!released) {
                released = true;
                surfaceTexture.release();
            }
        }
    }
}
