/*
 * Static helpers for decoding, sizing, rotating and freeing bitmaps. Each one checks isBitmapValid
 * or catches OutOfMemoryError, except rotateAndRecycle, and returns null or 0 rather than
 * throwing. Decoding is a two-step flow: decodeBounds fills in the image size, calculateSampleSize
 * turns it into a sample size for the target size, and decodeBitmap decodes and halves the size
 * again whenever memory runs out. Sources are taken as a file path when ListUtils can resolve one,
 * otherwise as a stream from the content resolver.
 */
package com.jalralin.collagemaker.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.text.TextUtils;

import com.jalralin.baseutils.utils.ListUtils;
import com.jalralin.baseutils.utils.LogUtils;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decoding, rotating and freeing bitmaps, with the checks that keep a recycled or failed bitmap
 * from being drawn.
 */
public final class BitmapRecycler {
    private static final String TAG = "BitmapRecycler";

    /**
     * Never instantiated; every member is static.
     */
    private BitmapRecycler() {
    }

    /**
     * True for a bitmap that is there and not recycled.
     */
    public static boolean isBitmapValid(Bitmap bitmap) {
        return bitmap != null && !bitmap.isRecycled();
    }

    public static boolean isDrawableValid(BitmapDrawable drawable) {
        return drawable != null && isBitmapValid(drawable.getBitmap());
    }

    /**
     * Skips null and already recycled bitmaps, so calling it twice is harmless.
     */
    public static void recycle(Bitmap bitmap) {
        if (isBitmapValid(bitmap)) {
            bitmap.recycle();
        }
    }

    /**
     * The clockwise rotation in degrees (0, 90, 180, 270) that the image's EXIF orientation asks
     * for; 0 when there is none or the file can't be read. Takes a path or a file:/content: URI.
     */
    public static int getRotation(String path) {
        if (TextUtils.isEmpty(path)) {
            return 0;
        }
        try {
            // toUri then getPath turns a plain path or URI into a file path; a URI without a file
            // behind it gives null and so rotation 0.
            String file = ListUtils.getPath(ListUtils.toUri(path));
            if (file == null) {
                return 0;
            }
            return getExifRotation(new ExifInterface(file));
        } catch (IOException | RuntimeException e) {
            LogUtils.error(TAG, "no EXIF for " + path, e);
            return 0;
        }
    }

    /**
     * The clockwise rotation in degrees (0, 90, 180, 270) that the EXIF orientation asks for.
     */
    public static int getExifRotation(ExifInterface exif) {
        switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                // Mirrored and transposed orientations also fall here and get 0, so only pure
                // rotations are undone.
                return 0;
        }
    }

    /**
     * A new bitmap turned clockwise by the degrees; the bitmap itself for 0; null when there is
     * no memory for the copy.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
        if (!isBitmapValid(bitmap)) {
            return null;
        }
        // Covers 0, 360 and -360 alike: the caller then gets its own bitmap back, not a copy, and
        // must not recycle it twice.
        if (degrees % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        try {
            // The filter flag smooths the pixels for angles that are not multiples of 90.
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } catch (OutOfMemoryError e) {
            LogUtils.error(TAG, "no memory to rotate " + bitmap.getWidth() + "x" + bitmap.getHeight(), null);
            return null;
        }
    }

    /**
     * The bitmap turned clockwise by the degrees (not 0); the source is recycled when a new bitmap
     * is made. Unlike rotateBitmap, running out of memory is left to the caller.
     */
    public static Bitmap rotateAndRecycle(Bitmap bitmap, int degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // createBitmap can return the source itself when nothing changes, e.g. for 0 degrees; that
        // one must not be recycled.
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (rotated != bitmap) {
            bitmap.recycle();
        }
        return rotated;
    }

    /**
     * Null when there is no memory for it.
     */
    public static Bitmap createBitmap(int width, int height, Bitmap.Config config) {
        try {
            // A null config falls back to ARGB_8888, 4 bytes per pixel.
            return Bitmap.createBitmap(width, height, config == null ? Bitmap.Config.ARGB_8888 : config);
        } catch (OutOfMemoryError e) {
            LogUtils.error(TAG, "no memory for " + width + "x" + height, null);
            return null;
        }
    }

    /**
     * The bitmap's config, or ARGB_8888 when it has none (e.g. a hardware or odd-format decode).
     */
    public static Bitmap.Config getSafeConfig(Bitmap bitmap) {
        // getConfig can be null for formats with no public config; the fallback keeps the bitmaps
        // made from it drawable.
        Bitmap.Config config = bitmap == null ? null : bitmap.getConfig();
        return config == null ? Bitmap.Config.ARGB_8888 : config;
    }

    /**
     * Reads the image's size into options.outWidth/outHeight (-1 when it can't be read).
     */
    public static void decodeBounds(Context context, Uri uri, BitmapFactory.Options options) {
        options.inJustDecodeBounds = true;
        // Preset so a failed read is seen as -1; the decoder writes the real size only on success.
        options.outWidth = -1;
        options.outHeight = -1;
        decode(context, uri, options);
        // Reset so the same options can go straight to decodeBitmap.
        options.inJustDecodeBounds = false;
    }

    /**
     * Decodes the image with the options. When memory runs out, it tries again up to the given
     * number of times, each time at half the size. Null when it can't be decoded.
     */
    public static Bitmap decodeBitmap(Context context, Uri uri, BitmapFactory.Options options, int retries) {
        // Forced off, because options reused from decodeBounds would otherwise return no pixels.
        options.inJustDecodeBounds = false;
        for (int attempt = 0; ; attempt++) {
            try {
                return decode(context, uri, options);
            } catch (OutOfMemoryError e) {
                if (attempt >= retries) {
                    LogUtils.error(TAG, "no memory to decode " + uri, null);
                    return null;
                }
                // An unset inSampleSize of 0 is taken as 1. Example with retries 2: sizes 1, 2, 4
                // are tried, and the third failure returns null after three decodes.
                options.inSampleSize = Math.max(1, options.inSampleSize) * 2;
            }
        }
    }

    private static Bitmap decode(Context context, Uri uri, BitmapFactory.Options options) {
        if (uri == null) {
            return null;
        }
        String path = ListUtils.getPath(uri);
        // A file path decodes straight from disk; other URIs go through the content resolver.
        if (path != null) {
            return BitmapFactory.decodeFile(path, options);
        }
        // The stream is closed by try-with-resources whether or not the decode succeeds;
        // openInputStream can return null.
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return in == null ? null : BitmapFactory.decodeStream(in, null, options);
        } catch (IOException | SecurityException e) {
            LogUtils.error(TAG, "can't open " + uri, e);
            return null;
        }
    }

    /**
     * The power of two by which an image of the source size is scaled down so that neither side
     * is smaller than the requested one needs; 1 for an unknown size.
     */
    public static int calculateSampleSize(int reqWidth, int reqHeight, int width, int height) {
        int sampleSize = 1;
        // An unknown source size, from bounds left at -1, or a zero request keeps full size.
        if (width <= 0 || height <= 0 || reqWidth <= 0 || reqHeight <= 0) {
            return sampleSize;
        }
        // Doubles while both halved sides still meet the request. Example: 4000x3000 for 500x500
        // gives 2 (2000x1500), then 4 (1000x750), then stops, because 3000/8 = 375 < 500.
        while (width / (sampleSize * 2) >= reqWidth && height / (sampleSize * 2) >= reqHeight) {
            sampleSize *= 2;
        }
        return sampleSize;
    }
}
