/*
 * Stand-in for the Flutter embedding (io.flutter.*, not served here): a plain in-process host.
 * Registry of SurfaceTextures that Flutter would composite; here each entry is a plain SurfaceTexture.
 */
package io.flutter.view;

import android.graphics.SurfaceTexture;

public interface TextureRegistry {
    SurfaceTextureEntry createSurfaceTexture();

    interface SurfaceTextureEntry {
        SurfaceTexture surfaceTexture();

        long id();

        void release();
    }
}
