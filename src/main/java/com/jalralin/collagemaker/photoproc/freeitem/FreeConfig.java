/*
 * Static settings read by FreeBitmapUtils and FreeItem. bitmapConfig is mutable and shared, so
 * changing it affects every later high-quality decode.
 */
package com.jalralin.collagemaker.photoproc.freeitem;

import android.graphics.Bitmap;

/**
 * Settings shared by the free-style editor and its save pass.
 */
public final class FreeConfig {
    /**
     * Pixel format of the saved collage and of high-quality photo decodes.
     */
    public static Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;

    /**
     * Largest side, in pixels, a photo is decoded at for the editor's canvas.
     */
    public static final int MAX_LOAD_SIZE = 2048;

    private FreeConfig() {
    }
}
