/*
 * Keeps decoded images under string keys in two layers: a size-bounded LRU in memory and, unless
 * disabled, one PNG file per key in a cache folder. The constructor reads CacheParams once to fix
 * the memory limit and the folder. Adding writes to both layers, and removal and clearing act on
 * both. Reads ask each layer separately: memory returns the shared drawable, and disk decodes a
 * new bitmap.
 */
package com.jalralin.baseutils.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.util.LruCache;

import com.jalralin.baseutils.utils.HashUtils;
import com.jalralin.baseutils.utils.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Decoded images kept in memory (a share of the heap) and, when enabled, as PNG files in a folder
 * of the app's cache.
 */
public final class ImageCache {
    private static final String TAG = "ImageCache";
    private final LruCache<String, BitmapDrawable> memoryCache;
    private final File diskDir;

    /**
     * How a cache is set up: its folder's name under the app's cache folder, whether it also
     * writes to disk, and its share of the heap.
     */
    public static class CacheParams {
        /**
         * Read only when the cache is built, so set it before passing the params in.
         */
        public boolean diskCacheEnabled = true;
        private final File diskDir;
        private float memCacheSizePercent = 0.25f;

        public CacheParams(Context context, String uniqueName) {
            diskDir = new File(context.getCacheDir(), uniqueName);
        }

        /**
         * The share of the heap (0.01 to 0.8) the memory cache may fill.
         */
        public void setMemCacheSizePercent(float percent) {
            if (percent < 0.01f || percent > 0.8f) {
                throw new IllegalArgumentException("setMemCacheSizePercent - percent must be between 0.01 and 0.8");
            }
            memCacheSizePercent = percent;
        }
    }

    public ImageCache(CacheParams params) {
        // The LRU limit is in kilobytes, to match sizeOf: for example, 0.25 of a 256 MB heap is
        // 0.25 × 268435456 / 1024 = 65536 KB.
        int kilobytes = Math.round(params.memCacheSizePercent * Runtime.getRuntime().maxMemory() / 1024);
        // Kept at least 1, as LruCache rejects a limit of zero or less.
        memoryCache = new LruCache<String, BitmapDrawable>(Math.max(1, kilobytes)) {
            // Counts four bytes per pixel in kilobytes, w × h × 4 / 1024 = w × h / 256, so a 1000
            // × 1000 image counts 3906 KB; at least 1, so no entry is free.
            @Override
            protected int sizeOf(String key, BitmapDrawable value) {
                // from the drawable's size, which stays the same once its bitmap is recycled
                return Math.max(1, value.getIntrinsicWidth() * value.getIntrinsicHeight() / 256);
            }
        };
        diskDir = params.diskCacheEnabled ? params.diskDir : null;
        // A folder that can't be made is only logged and stays set, so each later write fails, is
        // logged and leaves no file.
        if (diskDir != null && !diskDir.isDirectory() && !diskDir.mkdirs()) {
            LogUtils.log(TAG, "no disk cache folder " + diskDir);
        }
    }

    public void addBitmapToCache(String key, BitmapDrawable drawable) {
        if (key == null || drawable == null || drawable.getBitmap() == null) {
            return;
        }
        // A put under a known key replaces the old entry; the PNG below is compressed and written
        // on the caller's thread.
        memoryCache.put(key, drawable);
        if (diskDir != null) {
            File file = diskFile(key);
            try (OutputStream out = new FileOutputStream(file)) {
                drawable.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (IOException e) {
                LogUtils.error(TAG, "can't write " + file, e);
                // Drops a half-written file so a later read finds no broken PNG.
                file.delete();
            }
        }
    }

    /**
     * The image in memory under the key; null when it is not there or was recycled.
     */
    public BitmapDrawable getBitmapFromMemCache(String key) {
        if (key == null) {
            return null;
        }
        BitmapDrawable drawable = memoryCache.get(key);
        // A recycled bitmap can't be drawn, so its entry is dropped and reported as absent.
        if (drawable != null && (drawable.getBitmap() == null || drawable.getBitmap().isRecycled())) {
            memoryCache.remove(key);
            return null;
        }
        return drawable;
    }

    /**
     * The image written to disk under the key; null without a disk cache or file.
     */
    public Bitmap getBitmapFromDiskCache(String key) {
        if (diskDir == null || key == null) {
            return null;
        }
        File file = diskFile(key);
        // Decodes the whole file on each call; the result is not put back into memory here.
        return file.isFile() ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
    }

    public void removeFromCache(String key) {
        if (key == null) {
            return;
        }
        memoryCache.remove(key);
        if (diskDir != null) {
            diskFile(key).delete();
        }
    }

    public void clearCache() {
        memoryCache.evictAll();
        if (diskDir != null) {
            File[] files = diskDir.listFiles();
            if (files != null) {
                for (File file : files) {
                    file.delete();
                }
            }
        }
    }

    private File diskFile(String key) {
        // Hashing turns any key, slashes included, into a plain file name of hex digits.
        return new File(diskDir, HashUtils.getHash(key));
    }
}
