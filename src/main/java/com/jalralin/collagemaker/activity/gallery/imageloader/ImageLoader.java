/*
 * Passes each call unchanged to one ThumbnailLoader, so list images share the picker's memory
 * cache and worker threads.
 */
package com.jalralin.collagemaker.activity.gallery.imageloader;

import android.widget.ImageView;

import com.jalralin.collagemaker.activity.gallery.thumbnail.ThumbnailLoader;

/**
 * Loads list images (pattern thumbnails and the like) by path or URI string, through the
 * picker's thumbnail loader and its cache.
 */
public class ImageLoader {
    private final ThumbnailLoader thumbnailLoader = new ThumbnailLoader();

    public void loadImage(String path, ImageView imageView, int width, int height) {
        thumbnailLoader.loadThumbnail(path, imageView, width, height);
    }
}
