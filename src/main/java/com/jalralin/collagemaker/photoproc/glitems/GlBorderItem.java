/*
 * Holds one photo's source, cell and filter, turns the normalized layout cell into a pixel rect,
 * and turns that rect into a draw matrix. Callers set the card size, then call setLayout, or
 * updateBorder followed by refreshBorder, to get the rect. init takes the preview bitmap from the
 * loader cache once it is ready and reads the EXIF turn on the first load. draw then fits that
 * bitmap, or a full-size substitute, into the cell scaled to the output card size. Every setter
 * that changes what gets saved flags the item as changed.
 */
package com.jalralin.collagemaker.photoproc.glitems;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;

import com.jalralin.baseutils.utils.LogUtils;
import com.jalralin.collagemaker.share.BitmapRecycler;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.a.c_2;

/**
 * The photo of one batch card. It knows its source uri, the layout cell it is drawn in (a polygon
 * in 0..1 units of the card, whose bounds are inset by the margin in card pixels), the filter all
 * cards share, and, once loaded, the filtered preview bitmap from {@link BatchPhotosManager}'s
 * memory cache. The photo is drawn whole ("fit") and centred in its cell.
 */
public final class GlBorderItem extends GlBaseItem {
    private static final String TAG = "GlBorderItem";

    private Uri uri;
    /** Card size in preview pixels. */
    private int width;
    private int height;
    /** Layout cell, 0..1 units, and the size it was laid out in. */
    private final List<PointF> layout = new ArrayList<>();
    /**
     * When these are zero, refreshBorder uses the card size instead.
     */
    private int layoutWidth;
    private int layoutHeight;
    private float margin;
    /** Photo cell in preview pixels: the layout bounds inset by the margin. */
    private final RectF photoRect = new RectF();

    private byte filterType;
    private c_2 filterAdjuster = new c_2();

    /** Degrees the source must be turned to stand upright (its EXIF orientation). */
    private float rotation;
    /** The filtered preview photo, owned by the loader's cache. */
    private Bitmap bitmap;

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
        markChanged();
    }

    public Uri getUri() {
        return uri;
    }

    /**
     * Forgets the loaded photo and the layout so the item can be set up for a new source; the
     * filter is kept, since all cards share it.
     */
    public void reset() {
        bitmap = null;
        // The orientation is read again for the current uri at once. Because bitmap is cleared,
        // init also reads it again when the new photo arrives.
        rotation = readRotation();
        layout.clear();
        photoRect.setEmpty();
        margin = 0f;
        markChanged();
    }

    /** Sets the layout cell and margin and recomputes the photo rect. */
    public void setLayout(List<PointF> points, float margin, int width, int height) {
        updateBorder(points, margin, width, height);
        refreshBorder();
    }

    /**
     * Stores a new layout cell and margin (card pixels) for a card of width x height;
     * {@link #refreshBorder()} applies it.
     */
    public void updateBorder(List<PointF> points, float margin, int width, int height) {
        layout.clear();
        if (points != null) {
            layout.addAll(points);
        }
        // A negative margin is clamped to zero.
        this.margin = Math.max(0f, margin);
        this.layoutWidth = width;
        this.layoutHeight = height;
        markChanged();
    }

    /** Recomputes the photo rect from the stored layout and margin. */
    public void refreshBorder() {
        int w = layoutWidth > 0 ? layoutWidth : width;
        int h = layoutHeight > 0 ? layoutHeight : height;
        if (layout.isEmpty()) {
            photoRect.set(0, 0, w, h);
        } else {
            // Only the polygon's bounding box is used, so a non-rectangular cell still gets a
            // rectangular photo area.
            float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE;
            float maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
            for (PointF p : layout) {
                minX = Math.min(minX, p.x);
                minY = Math.min(minY, p.y);
                maxX = Math.max(maxX, p.x);
                maxY = Math.max(maxY, p.y);
            }
            // Example: points (0,0), (0.5,0), (0.5,1), (0,1) on a 600x600 layout give the rect
            // (0,0,300,600).
            photoRect.set(minX * w, minY * h, maxX * w, maxY * h);
        }
        // The inset is capped at half the shorter side minus one pixel. Margin 10 on the 300x600
        // rect gives (10,10,290,590), while margin 200 is cut to 149. A rect under two pixels wide
        // gives a negative cap and is left as is.
        float inset = Math.min(margin, Math.min(photoRect.width(), photoRect.height()) / 2f - 1f);
        if (inset > 0) {
            photoRect.inset(inset, inset);
        }
        LogUtils.log(TAG, "refreshBorder margin=" + margin + ", photoRect=" + photoRect);
    }

    public float getMargin() {
        return margin;
    }

    /** Photo cell in preview pixels of a card of {@link #getWidth()} x {@link #getHeight()}. */
    public RectF getPhotoRect() {
        // Returns a copy, so callers cannot move the stored rect.
        return new RectF(photoRect);
    }

    /**
     * Takes the decoded, filtered photo for this item's uri from the loader's memory cache.
     * Returns false while it is not there.
     */
    public boolean init() {
        Bitmap cached = BatchPhotosManager.getInstance().getBitmapFromMemCache(uri);
        // A recycled cached bitmap counts as missing, and the item keeps whatever bitmap it held
        // before.
        if (cached == null || cached.isRecycled()) {
            LogUtils.log(TAG, "init failed: no bitmap in cache for " + uri);
            return false;
        }
        if (bitmap == null) {
            // the orientation is read once per source
            rotation = readRotation();
        }
        bitmap = cached;
        return true;
    }

    /** The loaded preview photo, or null when it is not loaded or was recycled meanwhile. */
    public Bitmap getBitmap() {
        return bitmap != null && !bitmap.isRecycled() ? bitmap : null;
    }

    public byte getFilterType() {
        return filterType;
    }

    public void setFilterType(byte filterType) {
        this.filterType = filterType;
        markChanged();
    }

    public c_2 getFilterAdjuster() {
        return filterAdjuster;
    }

    public void setFilterAdjuster(c_2 adjuster) {
        // Null is replaced by a fresh default instance, so getFilterAdjuster never returns null.
        this.filterAdjuster = adjuster != null ? adjuster : new c_2();
        markChanged();
    }

    public float getRotation() {
        return rotation;
    }

    /** Longest side, in pixels, a full-card preview of this photo needs. */
    public int getLoadSize() {
        return Math.max(width, height);
    }

    /**
     * Draws {@code photo} whole and centred in the photo cell, for a card drawn at cardWidth x
     * cardHeight (the cell scales with the card). The photo is turned by {@link #getRotation()}.
     */
    public void draw(Canvas canvas, int cardWidth, int cardHeight, Bitmap photo, Paint paint) {
        if (photo == null || photo.isRecycled() || width <= 0 || height <= 0) {
            return;
        }
        // sx and sy map the preview-pixel cell onto the output card, so drawing at twice the
        // preview size doubles the cell.
        float sx = cardWidth / (float) width;
        float sy = cardHeight / (float) height;
        RectF cell = new RectF(photoRect.left * sx, photoRect.top * sy,
                photoRect.right * sx, photoRect.bottom * sy);
        if (cell.isEmpty()) {
            return;
        }
        // Normalises the angle to 0..359, so -90 becomes 270. Only quarter turns swap width and
        // height for fitting.
        int deg = ((int) rotation % 360 + 360) % 360;
        boolean sideways = deg == 90 || deg == 270;
        float pw = sideways ? photo.getHeight() : photo.getWidth();
        float ph = sideways ? photo.getWidth() : photo.getHeight();
        // The fit uses the photo's size after the turn. A 400x300 photo turned 90 degrees counts
        // as 300x400, and in a 280x580 cell it scales by min(0.93, 1.45) = 0.93, which leaves
        // bands above and below.
        float scale = Math.min(cell.width() / pw, cell.height() / ph);
        Matrix m = new Matrix();
        // The order matters: centre the photo on the origin, turn it about its centre, scale it,
        // then move it to the cell centre.
        m.postTranslate(-photo.getWidth() / 2f, -photo.getHeight() / 2f);
        m.postRotate(deg);
        m.postScale(scale, scale);
        m.postTranslate(cell.centerX(), cell.centerY());
        canvas.drawBitmap(photo, m, paint);
    }

    /** EXIF orientation of the source, in degrees; 0 when it cannot be read. */
    float readRotation() {
        if (uri == null) {
            return 0f;
        }
        InputStream in = null;
        try {
            in = com.jalralin.collagemaker.activity.CollageMakerApplication.getAppContext()
                    .getContentResolver().openInputStream(uri);
            if (in == null) {
                return 0f;
            }
            return BitmapRecycler.getExifRotation(new ExifInterface(in));
        } catch (Exception e) {
            // Any failure while opening or parsing gives 0, so the photo is drawn unturned. The
            // stream is closed in finally in every case.
            LogUtils.log(TAG, "readRotation failed: " + e);
            return 0f;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
