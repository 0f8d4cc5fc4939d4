/*
 * Creates the single ImageLoader on first request; synchronized so that two first calls cannot
 * build two.
 */
package com.jalralin.collagemaker.activity.gallery.imageloader;

/**
 * Hands out the one ImageLoader of the process.
 */
public final class ImageLoaderProvider {
    private static ImageLoader sInstance;

    private ImageLoaderProvider() {
    }

    public static synchronized ImageLoader getInstance() {
        if (sInstance == null) {
            sInstance = new ImageLoader();
        }
        return sInstance;
    }
}
