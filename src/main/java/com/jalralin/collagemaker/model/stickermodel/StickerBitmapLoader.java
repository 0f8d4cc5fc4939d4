/*
 * Opens a stream for a sticker uri according to its scheme and decodes it in two passes: first the
 * bounds only, to learn the size, then a decode subsampled by a power of two. Each pass opens its
 * own stream through open and closes it in finally. Any failure, including running out of memory,
 * is logged and gives null, so callers only need to check for null.
 */
package com.jalralin.collagemaker.model.stickermodel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import com.jalralin.baseutils.utils.LogUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes sticker images named by URI: "file:///android_asset/..." from the app's assets, other
 * "file" URIs from disk, anything else (content, android.resource) through the ContentResolver.
 * The image is subsampled by powers of two so its longer side stays near maxSide.
 */
public final class StickerBitmapLoader {
    private static final String TAG = "StickerBitmapLoader";
    private static final String ASSET_PREFIX = "/android_asset/";

    private StickerBitmapLoader() {
    }

    public static InputStream open(Context context, Uri uri) throws IOException {
        String scheme = uri.getScheme();
        String path = uri.getPath();
        // A uri with no scheme but with a path is treated as a file path.
        if ((scheme == null || "file".equals(scheme)) && path != null) {
            if (path.startsWith(ASSET_PREFIX)) {
                // For example, the path "/android_asset/stickers/a.png" opens the asset
                // "stickers/a.png".
                return context.getAssets().open(path.substring(ASSET_PREFIX.length()));
            }
            return new FileInputStream(path);
        }
        if ("asset".equals(scheme) || "assets".equals(scheme)) {
            String assetPath = uri.getSchemeSpecificPart();
            while (assetPath.startsWith("/")) {
                assetPath = assetPath.substring(1);
            }
            return context.getAssets().open(assetPath);
        }
        InputStream in = context.getContentResolver().openInputStream(uri);
        if (in == null) {
            // Throws rather than returning null, so decode's catch handles every open failure the
            // same way.
            throw new IOException("cannot open " + uri);
        }
        return in;
    }

    /**
     * Null when the URI is null, cannot be opened or is not an image.
     */
    public static Bitmap decode(Context context, Uri uri, int maxSide) {
        if (context == null || uri == null || TextUtils.isEmpty(uri.toString())) {
            return null;
        }
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            InputStream in = open(context, uri);
            try {
                BitmapFactory.decodeStream(in, null, bounds);
            } finally {
                in.close();
            }
            int sample = 1;
            // When the bounds are unknown or maxSide is 0 or less, the image is decoded at full
            // size.
            if (maxSide > 0 && bounds.outWidth > 0 && bounds.outHeight > 0) {
                int longer = Math.max(bounds.outWidth, bounds.outHeight);
                // Example: 1200 × 900 with maxSide 300. 1200/2 = 600 gives 2, 1200/4 = 300 gives
                // 4, and 1200/8 = 150 stops, so the sample is 4 and the result is 300 × 225.
                while (longer / (sample * 2) >= maxSide) {
                    sample *= 2;
                }
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            in = open(context, uri);
            try {
                return BitmapFactory.decodeStream(in, null, options);
            } finally {
                in.close();
            }
        } catch (IOException | RuntimeException | OutOfMemoryError e) {
            LogUtils.error(TAG, "decode failed: " + uri, e);
            return null;
        }
    }
}
