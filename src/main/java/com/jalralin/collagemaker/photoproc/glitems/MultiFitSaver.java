/*
 * Renders a card from GlItemManager into a fresh bitmap and writes it as a JPEG. All work goes
 * through one shared instance whose save method is synchronized, so saves run one at a time, and
 * that instance keeps the current save size between calls. Each attempt checks storage, decodes
 * the border's source photo, runs it through ISGPUFilter with the border's filter type and
 * adjuster, lets the item draw onto the output canvas with that photo and hands the bitmap to
 * TurboJpegEngine. An out-of-memory error at any of these steps frees both bitmaps and retries at
 * half the size.
 */
package com.jalralin.collagemaker.photoproc.glitems;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.text.TextUtils;

import com.jalralin.baseutils.utils.LogUtils;
import com.jalralin.baseutils.utils.StorageUtils;
import com.jalralin.collagemaker.filter.ISGPUFilter;

import java.io.File;
import java.io.InputStream;

import inshot.photoeditor.turbojpeg.TurboJpegEngine;

/**
 * Writes batch cards to JPEG files: the card's background and its photo, decoded again from the
 * source at save size and filtered like the preview, drawn with the same code as the preview.
 * Result codes: 0 saved, 256 storage not mounted, 257 not enough space, 258 no such card or photo
 * unreadable, 259 writing failed, 261 out of memory.
 */
public final class MultiFitSaver {
    private static final String TAG = "MultiFitSaver";
    public static final int RESULT_OK = 0;
    public static final int RESULT_NOT_MOUNTED = 256;
    public static final int RESULT_NO_SPACE = 257;
    public static final int RESULT_NO_ITEM = 258;
    public static final int RESULT_WRITE_FAILED = 259;
    public static final int RESULT_OOM = 261;
    /** Longest side of a saved card, in pixels; halved (down to 512) after running out of memory. */
    private static final int MAX_SAVE_SIZE = 2048;
    private static final int MIN_SAVE_SIZE = 512;

    private static MultiFitSaver instance;
    /**
     * Instance state, not per call: once halved after an out-of-memory error, it stays halved for
     * later saves too.
     */
    private int saveSize = MAX_SAVE_SIZE;

    private MultiFitSaver() {
    }

    public static synchronized MultiFitSaver getInstance() {
        if (instance == null) {
            instance = new MultiFitSaver();
        }
        return instance;
    }

    /** Renders card index and writes it as a JPEG to path. Returns one of the result codes. */
    public static int saveImageItem(Context context, int index, String path) {
        // Static entry point, so every caller shares the one instance and its lock.
        return getInstance().save(context, index, path);
    }

    private synchronized int save(Context context, int index, String path) {
        if (!StorageUtils.isSdCardMounted()) {
            return RESULT_NOT_MOUNTED;
        }
        GlItem item = GlItemManager.getInstance().getImageItem(index);
        GlBorderItem border = item != null ? item.getBorderItem() : null;
        // The border's URI is required because the photo is decoded again from its source rather
        // than taken from the preview.
        if (item == null || border == null || border.getUri() == null || TextUtils.isEmpty(path)) {
            LogUtils.log(TAG, "save " + index + " failed: no item or path");
            return RESULT_NO_ITEM;
        }
        File dir = new File(path).getParentFile();
        // mkdirs returning false means the directory could not be made, which is reported as a
        // write failure.
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            return RESULT_WRITE_FAILED;
        }
        // Clamped to at least 1 so the ratios below never divide by zero.
        int cardW = Math.max(1, item.getDisplayWidth());
        int cardH = Math.max(1, item.getDisplayHeight());
        while (true) {
            int outW, outH;
            // The longer side gets saveSize and the other keeps the card's aspect ratio: a 600×400
            // card at 2048 gives 2048 × round(2048 · 400 / 600 = 1365.3) = 1365.
            if (cardW >= cardH) {
                outW = saveSize;
                outH = Math.max(1, Math.round(saveSize * cardH / (float) cardW));
            } else {
                outH = saveSize;
                outW = Math.max(1, Math.round(saveSize * cardW / (float) cardH));
            }
            // ARGB output plus a JPEG of at most a quarter of it
            long needed = (long) outW * outH;
            // With no parent directory the space check is skipped.
            if (dir != null && StorageUtils.getAvailableBytes(dir.getAbsolutePath()) < needed) {
                return RESULT_NO_SPACE;
            }
            Bitmap photo = null;
            Bitmap out = null;
            try {
                // Decoded inside the try, so an out-of-memory error while decoding also leads to a
                // retry.
                photo = decodePhoto(context, border.getUri(), saveSize);
                if (photo == null) {
                    return RESULT_NO_ITEM;
                }
                ISGPUFilter filter = new ISGPUFilter();
                filter.setFilterType(border.getFilterType());
                filter.setAdjuster(border.getFilterAdjuster());
                Bitmap filtered = filter.applyFilter(photo);
                // The filter may hand back the same bitmap; only a distinct result lets the
                // unfiltered one be recycled.
                if (filtered != null && filtered != photo) {
                    photo.recycle();
                    photo = filtered;
                }
                out = Bitmap.createBitmap(outW, outH, Bitmap.Config.ARGB_8888);
                item.draw(new Canvas(out), outW, outH, photo);
                // Freed and nulled before encoding so the photo does not sit in memory during the
                // JPEG write, and finally does not touch it again.
                photo.recycle();
                photo = null;
                boolean written = TurboJpegEngine.saveBitmap(out, path);
                LogUtils.log(TAG, "save " + index + " " + outW + "x" + outH + " to " + path + ": " + written);
                if (!written) {
                    return RESULT_WRITE_FAILED;
                }
                // Reached only after a successful write.
                GlItemManager.getInstance().markSaved(index);
                return RESULT_OK;
            } catch (OutOfMemoryError e) {
                LogUtils.log(TAG, "save " + index + " out of memory at " + saveSize);
                // Starting from 2048, the attempts are 2048, 1024 and 512; an error at 512 ends
                // with RESULT_OOM because 256 is below the minimum.
                if (saveSize / 2 < MIN_SAVE_SIZE) {
                    return RESULT_OOM;
                }
                // The loop then recomputes the output size and decodes again at the smaller size.
                saveSize /= 2;
            } finally {
                // Runs on every exit, including the returns inside try and the retry path, so no
                // bitmap from a failed attempt survives into the next one.
                if (photo != null && !photo.isRecycled()) {
                    photo.recycle();
                }
                if (out != null && !out.isRecycled()) {
                    out.recycle();
                }
            }
        }
    }

    /** Decodes the source at the smallest power-of-two sample whose longer side still reaches size. */
    private static Bitmap decodePhoto(Context context, Uri uri, int size) {
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // The first pass reads only the header for the dimensions; it consumes the stream, so
            // a second stream is opened for the real decode.
            opts.inJustDecodeBounds = true;
            InputStream in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            BitmapFactory.decodeStream(in, null, opts);
            in.close();
            if (opts.outWidth <= 0 || opts.outHeight <= 0) {
                return null;
            }
            int sample = 1;
            // Doubles while halving once more would still leave the longer side at least size: a
            // 9000×6000 source with size 2048 stops at 4 (9000 / 8 = 1125 is too small) and
            // decodes to about 2250×1500, while a source smaller than size keeps 1.
            while (Math.max(opts.outWidth, opts.outHeight) / (sample * 2) >= size) {
                sample *= 2;
            }
            opts = new BitmapFactory.Options();
            opts.inSampleSize = sample;
            opts.inMutable = true;
            in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, opts);
            in.close();
            return bitmap;
        } catch (java.io.IOException | SecurityException e) {
            LogUtils.log(TAG, "decodePhoto failed " + uri + ": " + e);
            return null;
        }
    }
}
