/*
 * Helpers shared by all cards. Most of them read GlItemManager and take the first card's settings
 * as the answer for the whole batch. The blur path runs like this: decodeSampled reads a
 * downsampled bitmap, blur turns it and shrinks it to at most 100 pixels, and boxBlur runs three
 * passes in each direction. blurBackground keeps one shared result for a custom image, keyed by
 * uri and level. That single entry is the only static state, and it is read and written under the
 * class lock in blurBackground.
 */
package com.jalralin.collagemaker.photoproc.glitems;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.util.DisplayMetrics;

import com.jalralin.baseutils.utils.DimensionUtils;
import com.jalralin.baseutils.utils.ListUtils;
import com.jalralin.baseutils.utils.LogUtils;
import com.jalralin.collagemaker.activity.CollageMakerApplication;
import com.jalralin.collagemaker.appdata.AppPreferences;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Static helpers of the batch editor: the card size, the photo paths of the current items, the
 * shared background state, and the CPU blur and pattern decoding the cards draw with.
 */
public final class GlItemUtils {
    private static final String TAG = "GlItemUtils";
    /** Longest side of the bitmap a blur is computed on; it is drawn scaled up over the card. */
    private static final int BLUR_SIZE = 100;

    /** The blurred custom image all cards share: its uri, level and bitmap. */
    private static Uri blurredUri;
    /**
     * Together with the null uri, this makes the first blurBackground call decode.
     */
    private static int blurredLevel = -1;
    private static Bitmap blurredBitmap;

    private GlItemUtils() {
    }

    /**
     * The card rect, in pixels, at the origin: a square as wide as the screen minus 30dp on each
     * side, made smaller when the screen is too short to show it above the editor's controls.
     */
    public static Rect getPreviewRect(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        float density = dm.density;
        // Example: 1080x2340 pixels at density 3 gives byWidth 900 and byHeight 1350, so side is
        // 900. The side never drops below 100dp, which is 300 pixels here.
        int byWidth = dm.widthPixels - Math.round(60 * density);
        // top bar 50dp, margin bar 40dp, background list 90dp, tool menu 56dp, banner 50dp, gaps
        int byHeight = dm.heightPixels - Math.round(330 * density);
        int side = Math.max(Math.min(byWidth, byHeight), Math.round(100 * density));
        return new Rect(0, 0, side, side);
    }

    /** A new, mutable list of the photos' paths (uri strings), in card order. */
    public static ArrayList<String> getFilePaths() {
        ArrayList<String> paths = new ArrayList<>();
        List<GlBorderItem> items = GlItemManager.getInstance().getBorderItems();
        if (items != null) {
            for (GlBorderItem item : items) {
                if (item.getUri() != null) {
                    // Items without a uri are skipped, so a position in this list can differ from
                    // the card index.
                    paths.add(ListUtils.toPath(item.getUri()));
                }
            }
        }
        return paths;
    }

    /**
     * Removes, in place, the empty entries and the photos that can no longer be read (deleted or
     * access withdrawn meanwhile).
     */
    public static void removeInvalidItems(Context context, List<String> paths) {
        // The caller's list is changed in place. An entry survives only when DimensionUtils
        // reports URI_OK for it.
        ListUtils.removeEmpty(paths);
        for (java.util.Iterator<String> it = paths.iterator(); it.hasNext(); ) {
            Uri uri = ListUtils.toUri(it.next());
            if (DimensionUtils.validateUri(context, uri) != DimensionUtils.URI_OK) {
                it.remove();
            }
        }
    }

    /** Number of cards. */
    public static int getMultiFitCount() {
        List<GlItem> items = GlItemManager.getInstance().getImageItems();
        return items == null ? 0 : items.size();
    }

    /** The border item whose photo is uri (compared as uri and as path), or null. */
    public static GlBorderItem getBorderItemByUri(Uri uri) {
        List<GlBorderItem> items = GlItemManager.getInstance().getBorderItems();
        if (uri == null || items == null) {
            return null;
        }
        String path = ListUtils.toPath(uri);
        for (GlBorderItem item : items) {
            Uri itemUri = item.getUri();
            // Comparing paths as well finds an item whose uri is not equal as an object but gives
            // the same string through ListUtils.toPath.
            if (itemUri != null && (itemUri.equals(uri) || ListUtils.toPath(itemUri).equals(path))) {
                return item;
            }
        }
        return null;
    }

    public static boolean isBorderItem(Object item) {
        return item instanceof GlBorderItem;
    }

    public static boolean isGlItem(Object item) {
        return item instanceof GlItem;
    }

    /** Blur level of the cards (0..4); the stored level when there are none. */
    public static int getBlurLevel() {
        // The first card stands for all of them. With no cards, the stored preference (default 2)
        // is returned.
        GlItem item = GlItemManager.getInstance().getImageItem(0);
        if (item != null) {
            return item.getBlurLevel();
        }
        return AppPreferences.getPrefs(CollageMakerApplication.getAppContext())
                .getInt("GlimageBgBlurLevel", 2);
    }

    /** True when the cards have a background other than the default white. */
    public static boolean hasBackground() {
        GlItem item = GlItemManager.getInstance().getImageItem(0);
        // With no cards this is false, the same as the default white.
        return item != null && item.getBgMode() != 4;
    }

    /** True when the cards show a pattern (mode 16). */
    public static boolean hasBgPattern() {
        GlItem item = GlItemManager.getInstance().getImageItem(0);
        return item != null && item.getBgMode() == 16;
    }

    /** True when the cards show a blur (mode 2). */
    public static boolean hasBlurBg() {
        GlItem item = GlItemManager.getInstance().getImageItem(0);
        return item != null && item.getBgMode() == 2;
    }

    /**
     * Prepares the blurred custom image for uri at level, shared by every card, and returns it
     * (null when the image cannot be read). A second call with the same uri and level reuses it.
     */
    public static synchronized Bitmap blurBackground(Uri uri, int level) {
        if (uri == null) {
            return null;
        }
        // Single-entry cache. A hit needs the same uri, the same level and a live bitmap; any
        // other request replaces the entry.
        if (uri.equals(blurredUri) && level == blurredLevel && blurredBitmap != null
                && !blurredBitmap.isRecycled()) {
            return blurredBitmap;
        }
        // Sampled against twice the blur size; blur then shrinks the result to at most 100 pixels.
        Bitmap source = decodeSampled(uri, BLUR_SIZE * 2);
        if (source == null) {
            LogUtils.log(TAG, "blurBackground failed: cannot decode " + uri);
            return null;
        }
        Bitmap blurred = blur(source, level, 0f);
        // blur always draws into a new bitmap, so the decoded source is not needed afterwards and
        // is recycled at once.
        source.recycle();
        // the previous shared bitmap may still be drawn by a card that has not rebuilt yet, so it
        // is left to the garbage collector instead of being recycled
        blurredUri = uri;
        blurredLevel = level;
        blurredBitmap = blurred;
        return blurred;
    }

    /**
     * A blurred copy of photo, turned by rotation degrees and scaled down to at most 100px on its
     * longer side. Level 0..4 sets the strength.
     */
    public static Bitmap blur(Bitmap photo, int level, float rotation) {
        if (photo == null || photo.isRecycled()) {
            return null;
        }
        // The angle handling and width/height swap match GlBorderItem.draw, so the blur stands the
        // same way as the drawn photo.
        int deg = ((int) rotation % 360 + 360) % 360;
        boolean sideways = deg == 90 || deg == 270;
        int pw = sideways ? photo.getHeight() : photo.getWidth();
        int ph = sideways ? photo.getWidth() : photo.getHeight();
        // The scale never exceeds 1, and w and h never drop below 1. A 4000x3000 photo gives 0.025
        // and a 100x75 result, while a 60x40 photo stays 60x40.
        float scale = Math.min(1f, BLUR_SIZE / (float) Math.max(pw, ph));
        int w = Math.max(1, Math.round(pw * scale));
        int h = Math.max(1, Math.round(ph * scale));
        Bitmap small = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(small);
        Matrix m = new Matrix();
        m.postTranslate(-photo.getWidth() / 2f, -photo.getHeight() / 2f);
        m.postRotate(deg);
        m.postScale(scale, scale);
        m.postTranslate(w / 2f, h / 2f);
        canvas.drawBitmap(photo, m, new Paint(Paint.FILTER_BITMAP_FLAG));

        int[] pixels = new int[w * h];
        small.getPixels(pixels, 0, w, 0, 0, w, h);
        // Level 0..4 gives radius 2, 4, 6, 8 or 10; any other level is clamped first.
        int radius = 2 + Math.max(0, Math.min(4, level)) * 2;
        // three box passes in each direction approximate a gaussian
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(pixels, w, h, radius, true);
            boxBlur(pixels, w, h, radius, false);
        }
        small.setPixels(pixels, 0, w, 0, 0, w, h);
        return small;
    }

    /** One box-blur pass along rows (horizontal) or columns, edges clamped. */
    private static void boxBlur(int[] px, int w, int h, int r, boolean horizontal) {
        int lines = horizontal ? h : w;
        int len = horizontal ? w : h;
        int[] a = new int[len], rr = new int[len], g = new int[len], b = new int[len];
        // Each output is the window sum divided by the window length, for example 5 samples at
        // radius 2. The division truncates.
        int div = 2 * r + 1;
        for (int line = 0; line < lines; line++) {
            for (int i = 0; i < len; i++) {
                // Channels are copied into per-line arrays, so the pass can overwrite px in place
                // while still reading the line's original values.
                int c = px[horizontal ? line * w + i : i * w + line];
                a[i] = c >>> 24;
                rr[i] = (c >> 16) & 0xff;
                g[i] = (c >> 8) & 0xff;
                b[i] = c & 0xff;
            }
            int sa = 0, sr = 0, sg = 0, sb = 0;
            for (int k = -r; k <= r; k++) {
                // Edge clamping makes the first window repeat the line's first value r+1 times.
                int j = Math.max(0, Math.min(len - 1, k));
                sa += a[j];
                sr += rr[j];
                sg += g[j];
                sb += b[j];
            }
            for (int i = 0; i < len; i++) {
                int idx = horizontal ? line * w + i : i * w + line;
                // The window for position i covers samples i-r..i+r. After writing, it slides by
                // dropping i-r and adding i+r+1, both clamped to the line. Each pixel costs one
                // add and one subtract per channel, whatever the radius.
                px[idx] = ((sa / div) << 24) | ((sr / div) << 16) | ((sg / div) << 8) | (sb / div);
                int out = Math.max(0, Math.min(len - 1, i - r));
                int in = Math.max(0, Math.min(len - 1, i + r + 1));
                sa += a[in] - a[out];
                sr += rr[in] - rr[out];
                sg += g[in] - g[out];
                sb += b[in] - b[out];
            }
        }
    }

    /** Decodes a pattern tile (drawable resource, file or content uri). */
    public static Bitmap loadPattern(Uri uri) {
        // Pattern tiles use 512 as the sampling bound.
        return decodeSampled(uri, 512);
    }

    /** Decodes uri scaled down by a power of two until its longer side is at most maxSide * 2. */
    static Bitmap decodeSampled(Uri uri, int maxSide) {
        Context context = CollageMakerApplication.getAppContext();
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // The first pass reads only the size and consumes the stream, so a second stream is
            // opened for the real decode.
            opts.inJustDecodeBounds = true;
            InputStream in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            BitmapFactory.decodeStream(in, null, opts);
            in.close();
            int sample = 1;
            // The sample doubles while both sides would still be at least maxSide after one more
            // halving. For 4000x3000 with maxSide 512, it stops at 4 and gives 1000x750.
            while (opts.outWidth / (sample * 2) >= maxSide && opts.outHeight / (sample * 2) >= maxSide) {
                sample *= 2;
            }
            opts = new BitmapFactory.Options();
            opts.inSampleSize = sample;
            in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, opts);
            in.close();
            return bitmap;
        } catch (Exception | OutOfMemoryError e) {
            // Out-of-memory is caught along with exceptions, so any failed decode gives callers
            // null.
            LogUtils.log(TAG, "decode failed " + uri + ": " + e);
            return null;
        }
    }
}
