/*
 * Loads an image for a view on one background thread and shows it on the UI thread. loadImage
 * records the view's latest key, then either serves a memory-cache hit at once or queues
 * processBitmap. The result is cached and posted back, and it is set only if the view still holds
 * the same key. The weak view-to-key map is the state both threads share, so a reused view in a
 * list shows only its latest image.
 */
package com.jalralin.baseutils.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.jalralin.baseutils.utils.LogUtils;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images into views off the UI thread: the subclass decodes (processBitmap), this class
 * caches the result and sets it on the view, unless the view was given other data meanwhile.
 * The callback hears each step; all its calls come on the UI thread.
 */
public abstract class ImageLoader {
    /** onError: the image could not be decoded. */
    public static final int ERROR_DECODE = 1;

    protected Context context;
    private ImageCache imageCache;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * With one thread, images are decoded one at a time in the order they were asked for.
     */
    private final ExecutorService loadExecutor = Executors.newSingleThreadExecutor();
    /** The data each view was last given. */
    private final Map<ImageView, String> viewKeys = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

    public interface LoadCallback {
        void onStart(Object data, ImageView imageView);

        void onError(Object data, int errorType);

        /** A freshly decoded image, before it is set on the view. */
        void onProcessed(Object data, BitmapDrawable drawable);

        /** An image served from the memory cache. */
        void onLoaded(Object data, BitmapDrawable drawable);

        void onSet(Object data, ImageView imageView, BitmapDrawable drawable);

        /** The view was given other data before this image was ready. */
        void onCancelled(Object data, BitmapDrawable drawable);
    }

    protected ImageLoader(Context context) {
        this.context = context;
    }

    public void addImageCache(ImageCache.CacheParams params) {
        // Replaces any earlier cache; until this is called, loads are not cached.
        imageCache = new ImageCache(params);
    }

    public ImageCache getImageCache() {
        return imageCache;
    }

    public void clearCache() {
        if (imageCache != null) {
            imageCache.clearCache();
        }
    }

    /**
     * Decodes the data (e.g. a path or URI string) for a view of width x height; null when it
     * can't be decoded. Runs on the loader's thread.
     */
    protected abstract Bitmap processBitmap(Object data, int width, int height, LoadCallback callback);

    /**
     * Shows the image of the data in the view, from the cache at once or else once decoded.
     */
    public void loadImage(final Object data, final ImageView imageView, final int width, final int height,
                          final LoadCallback callback) {
        if (data == null) {
            return;
        }
        // The cache key is the data's text, so two data objects with the same toString share one
        // entry.
        final String key = String.valueOf(data);
        if (imageView != null) {
            // Recorded before anything else, so a load already queued for this view sees the new
            // key and is cancelled.
            viewKeys.put(imageView, key);
        }
        BitmapDrawable cached = imageCache == null ? null : imageCache.getBitmapFromMemCache(key);
        // On a hit, onLoaded and onSet run at once on the caller's thread, with no onStart.
        if (cached != null) {
            if (callback != null) {
                callback.onLoaded(data, cached);
            }
            setImage(data, imageView, cached, callback);
            return;
        }
        if (callback != null) {
            callback.onStart(data, imageView);
        }
        loadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    // A throw from processBitmap, OutOfMemoryError included, is logged and leaves
                    // bitmap null, which ends as onError below.
                    bitmap = processBitmap(data, width, height, callback);
                } catch (RuntimeException | OutOfMemoryError e) {
                    LogUtils.error("ImageLoader", "can't load " + data, e);
                }
                final BitmapDrawable drawable = bitmap == null ? null
                        : new BitmapDrawable(context.getResources(), bitmap);
                if (drawable != null && imageCache != null) {
                    // Cached on the loader thread before the post, even when the view has moved
                    // on; with a disk cache this also writes the PNG.
                    imageCache.addBitmapToCache(key, drawable);
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (drawable == null) {
                            if (callback != null) {
                                callback.onError(data, ERROR_DECODE);
                            }
                            return;
                        }
                        if (callback != null) {
                            callback.onProcessed(data, drawable);
                        }
                        // The view's key may have changed while decoding, for example when a row
                        // was recycled for other data, and then the image is not shown. With no
                        // view there is nothing to compare, and the image is set.
                        if (imageView != null && !key.equals(viewKeys.get(imageView))) {
                            if (callback != null) {
                                callback.onCancelled(data, drawable);
                            }
                            return;
                        }
                        setImage(data, imageView, drawable, callback);
                    }
                });
            }
        });
    }

    /**
     * A null view still gets onSet, so callers without a view learn when the image is ready.
     */
    private void setImage(Object data, ImageView imageView, BitmapDrawable drawable, LoadCallback callback) {
        if (imageView != null) {
            imageView.setImageDrawable(drawable);
        }
        if (callback != null) {
            callback.onSet(data, imageView, drawable);
        }
    }
}
