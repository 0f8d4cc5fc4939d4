/*
 * Decodes in two passes: the first reads only the image's bounds, and the second decodes with a
 * sample size picked from those bounds, so only the reduced image is allocated. A missing file, an
 * unreadable image or a lack of memory all give null.
 */
package com.jalralin.baseutils.utils.thumbnail;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import com.jalralin.baseutils.utils.ListUtils;
import com.jalralin.baseutils.utils.LogUtils;

/**
 * Decodes small versions of image files.
 */
public final class ThumbnailDecoder {
    private ThumbnailDecoder() {
    }

    /**
     * The image at the path (or file: URI) scaled down by a power of two so that it still covers
     * width x height; null when it can't be decoded.
     */
    public static Bitmap decodeThumbnail(String path, int width, int height) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        // A plain path is used as it is; other text goes through ListUtils.getPath, so a content:
        // URI gives null.
        String file = path.startsWith("/") ? path : ListUtils.getPath(Uri.parse(path));
        if (file == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file, options);
        // Bounds of 0 or less mean the file is missing or is not an image BitmapFactory can read.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sampleSize = 1;
        // The size doubles while the next halving still covers both targets; e.g. 4000x3000 for
        // 500x500: 4 gives 1000x750 and 8 would give 500x375, so 4 is used. A target of zero or
        // below keeps 1.
        while (width > 0 && height > 0 && options.outWidth / (sampleSize * 2) >= width
                && options.outHeight / (sampleSize * 2) >= height) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        try {
            return BitmapFactory.decodeFile(file, options);
        } catch (OutOfMemoryError e) {
            LogUtils.error("ThumbnailDecoder", "no memory for a thumbnail of " + path);
            return null;
        }
    }
}
