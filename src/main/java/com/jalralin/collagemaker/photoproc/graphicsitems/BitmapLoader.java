/*
 * Decodes an image in two passes, bounds and then pixels, with the sample chosen from the upright
 * dimensions, and rotates the result according to EXIF. All instances share one static
 * single-thread executor, so loads from every loader run one at a time in the order they were
 * started. start uses only the first URI, and the callback receives the bitmap, or null, posted to
 * the main looper. File paths and file URIs are opened directly; every other scheme goes through
 * the content resolver.
 */
package com.jalralin.collagemaker.photoproc.graphicsitems;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.jalralin.baseutils.utils.LogUtils;
import com.jalralin.collagemaker.share.BitmapRecycler;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;

/**
 * Decodes photos (file paths, file:// and content:// URIs, android.resource URIs) sampled down to
 * a requested size and turned upright by their EXIF orientation. An instance loads one photo off the
 * main thread and hands it to its callback on the main thread.
 */
public final class BitmapLoader {
    private static final String TAG = "BitmapLoader";
    /**
     * Created lazily under the class lock and shared by all instances; it is never shut down here.
     */
    private static ExecutorService sExecutor;

    private final Context mContext;
    private final int mLoadSize;
    private final Callback mCallback;

    public interface Callback {
        /**
         * The decoded photo, or null when it could not be read (or memory ran out).
         */
        void onBitmapLoaded(Bitmap bitmap);
    }

    public BitmapLoader(Context context, int loadSize, Callback callback) {
        // The application context is kept so that a queued load does not hold on to an activity.
        mContext = context.getApplicationContext();
        mLoadSize = loadSize;
        mCallback = callback;
    }

    /**
     * Loads the first URI, sampled so its longer side is about the load size.
     */
    public void start(final Uri[] uris) {
        synchronized (BitmapLoader.class) {
            if (sExecutor == null) {
                sExecutor = AsyncTaskBase.newExecutor(1);
            }
        }
        // The handler is built on the main looper, so the callback always runs on the main thread,
        // whichever thread calls start.
        final Handler handler = new Handler(Looper.getMainLooper());
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                if (uris != null && uris.length > 0) {
                    // The same load size bounds both width and height; extra URIs are ignored, and
                    // a null or empty array produces a null callback.
                    bitmap = decodeSampled(mContext, uris[0], mLoadSize, mLoadSize, 1);
                }
                final Bitmap result = bitmap;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // With a null callback the decoded bitmap is simply not delivered.
                        if (mCallback != null) {
                            mCallback.onBitmapLoaded(result);
                        }
                    }
                });
            }
        });
    }

    private static InputStream open(Context context, Uri uri) throws IOException {
        String scheme = uri.getScheme();
        // A URI with no scheme is treated as a plain file path.
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return new FileInputStream(uri.getPath());
        }
        return context.getContentResolver().openInputStream(uri);
    }

    /**
     * Decodes uri with the largest power-of-two sample that keeps at least reqWidth × reqHeight
     * (times sampleBoost smaller after an out-of-memory error), then applies the EXIF rotation.
     * Null when the photo cannot be read.
     */
    public static Bitmap decodeSampled(Context context, Uri uri, int reqWidth, int reqHeight, int sampleBoost) {
        if (uri == null) {
            return null;
        }
        InputStream in = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            in = open(context, uri);
            BitmapFactory.decodeStream(in, null, options);
            // The bounds pass consumed this stream; in is set to null afterwards so finally does
            // not close it a second time.
            close(in);
            in = null;
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                LogUtils.log(TAG, "cannot read bounds of " + uri);
                return null;
            }
            // Read before sampling because the requested size applies to the photo as shown
            // upright.
            int rotation = getExifRotation(context, uri);
            int w = options.outWidth;
            int h = options.outHeight;
            // A 4000×3000 photo tagged 90 is compared with reqWidth × reqHeight as 3000×4000.
            if (rotation == 90 || rotation == 270) {
                int t = w;
                w = h;
                h = t;
            }
            int sample = BitmapRecycler.calculateSampleSize(Math.max(1, reqWidth), Math.max(1, reqHeight), w, h);
            // With sampleBoost 2 a sample of 4 becomes 8, so each side is decoded at an eighth;
            // values below 1 count as 1.
            sample *= Math.max(1, sampleBoost);
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            in = open(context, uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            if (bitmap == null) {
                LogUtils.log(TAG, "decode failed: " + uri);
                return null;
            }
            if (rotation != 0) {
                // Rotation happens after decoding at the reduced size, so it works on the smaller
                // bitmap.
                bitmap = BitmapRecycler.rotateAndRecycle(bitmap, rotation);
            }
            LogUtils.log(TAG, "decoded " + uri + " sample=" + sample + " -> " + bitmap.getWidth() + "x" + bitmap.getHeight());
            return bitmap;
        } catch (IOException | SecurityException | IllegalArgumentException e) {
            LogUtils.log(TAG, "cannot open " + uri + ": " + e);
            return null;
        } finally {
            close(in);
        }
    }

    /**
     * The clockwise rotation in degrees that the photo's EXIF orientation asks for.
     */
    public static int getExifRotation(Context context, Uri uri) {
        InputStream in = null;
        try {
            in = open(context, uri);
            // Opens its own stream, separate from the decode passes.
            return BitmapRecycler.getExifRotation(new ExifInterface(in));
        } catch (IOException | RuntimeException e) {
            // Unreadable EXIF counts as no rotation, so decoding still goes ahead.
            return 0;
        } finally {
            close(in);
        }
    }

    private static void close(InputStream in) {
        if (in != null) {
            try {
                in.close();
            } catch (IOException ignored) {
                // nothing to do
            }
        }
    }
}
