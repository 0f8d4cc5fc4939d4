/*
 * One app-wide LRU cache of bitmaps, made on the first request, whose limit and entry sizes are
 * both in kilobytes.
 */
package com.jalralin.baseutils.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

/**
 * Filter thumbnails in memory, keyed by filter and image, up to an eighth of the heap; the least
 * recently used go first.
 */
public final class ThumbnailCache extends LruCache<String, Bitmap> {
    private static ThumbnailCache instance;

    private ThumbnailCache(int maxKilobytes) {
        super(maxKilobytes);
    }

    /**
     * The one cache of the app; the context is not needed (it may be null).
     */
    public static synchronized ThumbnailCache getInstance(Context context) {
        if (instance == null) {
            // An eighth of the heap in KB: a 256 MB heap gives 268435456 / 1024 / 8 = 32768.
            instance = new ThumbnailCache((int) (Runtime.getRuntime().maxMemory() / 1024 / 8));
        }
        return instance;
    }

    @Override
    protected int sizeOf(String key, Bitmap bitmap) {
        // At least 1, so a bitmap under 1 KB still counts toward the limit.
        return Math.max(1, bitmap.getByteCount() / 1024);
    }
}
