/*
 * Turns a photo path into bitmaps for the free editor. open() picks either a file stream or a
 * ContentResolver stream. decodeSize reads only the header, while decodeBitmap reads the header
 * and then the pixels through a second stream. getRotation supplies the EXIF angle that makes both
 * results upright. computeSampleSize picks a power-of-two subsample from the header size, and
 * scaleBitmap resizes a bitmap that is already decoded. Each call opens and closes its own
 * streams, so no state is kept between calls.
 */
package com.jalralin.collagemaker.photoproc.freeitem;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;

import com.jalralin.baseutils.utils.LogUtils;
import com.jalralin.collagemaker.activity.CollageMakerApplication;
import com.jalralin.collagemaker.share.BitmapRecycler;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decoding and scaling of the free editor's photos. A path is a plain file path or a URI string
 * (file:, content:, android.resource:).
 */
public final class FreeBitmapUtils {
    private static final String TAG = "FreeBitmapUtils";

    private FreeBitmapUtils() {
    }

    private static boolean isUri(String path) {
        return path != null && path.indexOf("://") > 0 && !path.startsWith("/");
    }

    /**
     * The caller owns the returned stream and must close it. File URIs are opened straight from
     * their path, so they need no application context.
     */
    private static InputStream open(String path) throws IOException {
        if (isUri(path)) {
            Context context = CollageMakerApplication.getAppContext();
            Uri uri = Uri.parse(path);
            if ("file".equals(uri.getScheme())) {
                return new java.io.FileInputStream(uri.getPath());
            }
            if (context == null) {
                throw new IOException("no context to open " + path);
            }
            InputStream in = context.getContentResolver().openInputStream(uri);
            // openInputStream can return null, which is turned into an IOException so callers
            // handle a single failure path.
            if (in == null) {
                throw new IOException("cannot open " + path);
            }
            return in;
        }
        return new java.io.FileInputStream(path);
    }

    private static void closeQuietly(InputStream in) {
        if (in != null) {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Reads only the image size, or {0, 0} when the file can't be read.
     */
    public static int[] decodeSize(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        InputStream in = null;
        try {
            in = open(path);
            // Only the header is read. outWidth and outHeight stay negative when the data is not
            // an image, and the Math.max calls below turn that into 0.
            BitmapFactory.decodeStream(in, null, options);
        } catch (IOException | RuntimeException e) {
            LogUtils.log(TAG, "decodeSize failed: " + path + " " + e);
            return new int[]{0, 0};
        } finally {
            closeQuietly(in);
        }
        int degree = getRotation(path);
        // A 90 or 270 degree EXIF rotation swaps the sides, so a 4000x3000 header on a portrait
        // shot reports {3000, 4000}. This matches the upright bitmap that decodeBitmap returns.
        if (degree == 90 || degree == 270) {
            return new int[]{Math.max(options.outHeight, 0), Math.max(options.outWidth, 0)};
        }
        return new int[]{Math.max(options.outWidth, 0), Math.max(options.outHeight, 0)};
    }

    /**
     * The EXIF rotation of a local JPEG file in degrees; 0 when unknown.
     */
    public static int getRotation(String path) {
        String file = path;
        if (isUri(path)) {
            Uri uri = Uri.parse(path);
            // Content and resource URIs give 0 here, so decodeSize and decodeBitmap never rotate
            // their photos.
            if (!"file".equals(uri.getScheme())) {
                return 0;
            }
            file = uri.getPath();
        }
        try {
            return BitmapRecycler.getExifRotation(new ExifInterface(file));
        } catch (IOException | RuntimeException e) {
            return 0;
        }
    }

    /**
     * Power-of-two sample size that brings the larger side down to at most maxSize. For example a
     * 4000x3000 photo with maxSize 1000 gives 4 (1000x750).
     */
    public static int computeSampleSize(int width, int height, int maxSize) {
        int sampleSize = 1;
        if (maxSize <= 0) {
            return sampleSize;
        }
        int largest = Math.max(width, height);
        // The loop stops before the halved side would fall under maxSize, so any side of at least
        // maxSize ends within maxSize..2*maxSize. For example, 2500 with maxSize 1000 gives 2
        // (1250), and sides smaller than maxSize keep 1.
        while (largest / (sampleSize * 2) >= maxSize) {
            sampleSize *= 2;
        }
        if (largest / sampleSize > maxSize * 2) {
            sampleSize *= 2;
        }
        return sampleSize;
    }

    /**
     * Decodes the photo so that its larger side is close to maxSize (never more than twice it),
     * upright per EXIF. opts.inSampleSize is set to the sample size used. High quality decodes to
     * FreeConfig.bitmapConfig, otherwise RGB_565. Returns null when the file can't be read or
     * decoded.
     */
    public static Bitmap decodeBitmap(String path, int maxSize, BitmapFactory.Options opts,
                                      boolean highQuality) {
        if (path == null) {
            return null;
        }
        if (opts == null) {
            opts = new BitmapFactory.Options();
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        InputStream in = null;
        try {
            in = open(path);
            BitmapFactory.decodeStream(in, null, bounds);
        } catch (IOException | RuntimeException e) {
            LogUtils.log(TAG, "decodeBitmap bounds failed: " + path + " " + e);
            return null;
        } finally {
            closeQuietly(in);
        }
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            LogUtils.log(TAG, "decodeBitmap not an image: " + path);
            return null;
        }
        // The caller's options may arrive with inJustDecodeBounds set, so it is cleared. The
        // chosen inSampleSize stays in opts so the caller can read back the subsample.
        opts.inJustDecodeBounds = false;
        // The sample size comes from the unrotated header; because only the larger side is used,
        // the result is the same in either orientation.
        opts.inSampleSize = computeSampleSize(bounds.outWidth, bounds.outHeight, maxSize);
        opts.inPreferredConfig = highQuality ? FreeConfig.bitmapConfig : Bitmap.Config.RGB_565;
        Bitmap bitmap;
        in = null;
        // The header pass consumed the first stream, so the path is opened again for the pixels.
        try {
            in = open(path);
            bitmap = BitmapFactory.decodeStream(in, null, opts);
        } catch (IOException | RuntimeException e) {
            LogUtils.log(TAG, "decodeBitmap failed: " + path + " " + e);
            return null;
        } finally {
            closeQuietly(in);
        }
        if (bitmap == null) {
            return null;
        }
        int degree = getRotation(path);
        if (degree != 0) {
            bitmap = BitmapRecycler.rotateAndRecycle(bitmap, degree);
        }
        return bitmap;
    }

    /**
     * A new bitmap scaled by the factor (the source is recycled when a new one is made), or null
     * on failure.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, float scale) {
        if (bitmap == null || bitmap.isRecycled() || scale <= 0f) {
            return null;
        }
        // Each side is rounded and kept at least 1 px. A 1000x750 bitmap at 0.5 becomes 500x375,
        // and a 3x1 bitmap at 0.1 becomes 1x1.
        int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
        // When the size would not change, the input itself is returned and nothing is recycled, so
        // a result equal to the input is still in use.
        if (width == bitmap.getWidth() && height == bitmap.getHeight()) {
            return bitmap;
        }
        try {
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
            // createScaledBitmap may hand back its input, which must not be recycled in that case.
            if (scaled != bitmap) {
                bitmap.recycle();
            }
            return scaled;
        } catch (OutOfMemoryError e) {
            LogUtils.log(TAG, "scaleBitmap oom " + width + "x" + height);
            return null;
        }
    }
}
