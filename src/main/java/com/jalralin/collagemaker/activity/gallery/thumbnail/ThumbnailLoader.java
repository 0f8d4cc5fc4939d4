/*
 * Each request gets a key made of path and size, which is stored on the view as a tag before
 * anything else. A cached bitmap is shown at once; otherwise the view is cleared and the decode
 * runs on one of two shared worker threads. The result goes into the static cache and is posted to
 * the main thread, where it is set only if the view's tag still holds the same key. decode reads
 * the bounds, decodes at a reduced sample, then rotates by EXIF, and any failure gives null.
 */
package com.jalralin.collagemaker.activity.gallery.thumbnail;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.widget.ImageView;

import com.jalralin.baseutils.utils.LogUtils;
import com.jalralin.collagemaker.R;
import com.jalralin.collagemaker.share.BitmapRecycler;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads small, upright thumbnails for the picker off the UI thread, with a memory cache. A path
 * may be a file path or a file://, content:// or android.resource:// URI string. A view that has
 * been rebound to another path meanwhile keeps the newer image.
 */
public class ThumbnailLoader {
    private static final String TAG = "ThumbnailLoader";
    /**
     * Two decodes run at a time, shared by all instances.
     */
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2);
    /**
     * The budget is in bytes, counted by getByteCount: one eighth of the heap limit, capped at 32
     * MiB. For example, a 192 MiB heap gives 24 MiB, and a 512 MiB heap gives the cap.
     */
    private static final LruCache<String, Bitmap> CACHE = new LruCache<String, Bitmap>(
            (int) Math.min(Runtime.getRuntime().maxMemory() / 8, 32L * 1024 * 1024)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Belongs to each instance, unlike the cache and the workers.
     */
    private volatile boolean paused;

    public void loadThumbnail(final String path, final ImageView imageView, final int width, final int height) {
        if (imageView == null) {
            return;
        }
        // Size is part of the key, so the same photo at 100x100 and 300x300 is cached twice, for
        // example as "/a/1.jpg@100x100".
        final String key = path + "@" + width + "x" + height;
        // Tagging before the cache check lets an older, slower request find out that it was
        // replaced.
        imageView.setTag(R.id.tag_thumbnail_key, key);
        Bitmap cached = TextUtils.isEmpty(path) ? null : CACHE.get(key);
        // Set even when null, so a recycled view does not keep the previous image while the new
        // one loads.
        imageView.setImageBitmap(cached);
        // While paused, an uncached image is not queued at all. It loads only if loadThumbnail is
        // called again for that view.
        if (cached != null || TextUtils.isEmpty(path) || paused) {
            return;
        }
        final Context context = imageView.getContext().getApplicationContext();
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = decode(context, path, width, height);
                if (bitmap != null) {
                    // Cached even when the view has moved on, so binding that path again later is
                    // a cache hit. LruCache is synchronized, so the worker thread can put into it.
                    CACHE.put(key, bitmap);
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // If the view was bound to another key meanwhile, the stale bitmap is not
                        // set.
                        if (bitmap != null && key.equals(imageView.getTag(R.id.tag_thumbnail_key))) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    /** While paused, thumbnails not yet cached are not decoded. */
    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public static void clearCache() {
        // Only drops the cache's references; views that are already showing a bitmap keep it.
        CACHE.evictAll();
    }

    /**
     * Decodes at the largest power-of-two sample that still covers width x height, then turns
     * the image upright by its EXIF orientation. Null when it can't be read.
     */
    public static Bitmap decode(Context context, String path, int width, int height) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // This first pass only fills outWidth and outHeight. It uses up the stream, so the
            // real decode opens the source again.
            decodeStream(context, path, options);
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                return null;
            }
            // A size of 0 or less (e.g. WRAP_CONTENT) gives sample 1: the image is not scaled down.
            int sample = BitmapRecycler.calculateSampleSize(width, height, options.outWidth, options.outHeight);
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            Bitmap bitmap = decodeStream(context, path, options);
            // A rotation of 0 leaves the bitmap as decoded.
            int rotation = getRotation(context, path);
            if (bitmap != null && rotation != 0) {
                bitmap = BitmapRecycler.rotateAndRecycle(bitmap, rotation);
            }
            return bitmap;
        } catch (Throwable t) {
            LogUtils.error(TAG, "decode failed: " + path, t);
            return null;
        }
    }

    private static Bitmap decodeStream(Context context, String path, BitmapFactory.Options options) throws IOException {
        InputStream in = open(context, path);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            // Closed even when decoding throws.
            in.close();
        }
    }

    private static InputStream open(Context context, String path) throws IOException {
        // Any string with a scheme goes through ContentResolver, which opens file, content and
        // android.resource URIs; a plain path is opened as a file.
        if (path.contains("://")) {
            InputStream in = context.getContentResolver().openInputStream(Uri.parse(path));
            // openInputStream can return null. Turning that into an IOException lets decode's
            // catch handle it.
            if (in == null) {
                throw new IOException("no stream for " + path);
            }
            return in;
        }
        return new FileInputStream(path);
    }

    private static int getRotation(Context context, String path) {
        try {
            ExifInterface exif;
            if (!path.contains("://")) {
                exif = new ExifInterface(path);
            } else if (path.startsWith("file://")) {
                exif = new ExifInterface(Uri.parse(path).getPath());
            } else if (android.os.Build.VERSION.SDK_INT >= 24) {
                InputStream in = open(context, path);
                try {
                    exif = new ExifInterface(in);
                } finally {
                    in.close();
                }
            } else {
                return 0;
            }
            return BitmapRecycler.getExifRotation(exif);
        } catch (Exception e) {
            return 0;
        }
    }
}
