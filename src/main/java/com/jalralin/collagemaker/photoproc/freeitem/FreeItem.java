/*
 * Keeps a photo's geometry in canvas-relative terms and turns it into pixels only while drawing.
 * layout() fixes the base box from the photo's shape and the canvas size, and translate, scale and
 * rotate change the centre, zoom and angle. drawnWidth/drawnHeight, getFrameRect and getItemMatrix
 * derive the pixel outline that draw, contains and getBounds use. The photo arrives through
 * setBitmap, applyFilter produces the shown bitmap, and recycle frees both. copy() and reset() let
 * a pass at another output scale be set up without touching this item's bitmaps.
 */
package com.jalralin.collagemaker.photoproc.freeitem;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.NinePatchDrawable;

import com.jalralin.baseutils.utils.LogUtils;
import com.jalralin.collagemaker.filter.ISGPUFilter;

/**
 * A photo on the free-style canvas. Its place is kept relative to the canvas (centre as a
 * fraction of the canvas size, rotation, zoom, flips), so it survives a ratio change and can be
 * drawn at any output size: on screen the scale ratio is 1, the save pass sets the output scale.
 * It holds the decoded photo (sourceBitmap) and the shown one with its filter applied (bitmap).
 */
public class FreeItem extends FreeItemWrapper implements Cloneable {
    private static final String TAG = "FreeItem";
    /**
     * Zoom limits relative to the item's base box.
     */
    public static final float MIN_ZOOM = 0.2f;
    public static final float MAX_ZOOM = 6f;

    private final FreeImageSource imageSource;
    /**
     * Created with the item and kept for its lifetime; copies made by copy() share this same
     * instance.
     */
    private final ISGPUFilter filter = new ISGPUFilter();
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private Bitmap sourceBitmap;
    private Bitmap bitmap;
    /**
     * Subsample the shown photo was decoded at. setBitmap uses it to rebuild the full size when
     * none was set.
     */
    private int inSampleSize = 1;
    private boolean highQuality = true;

    /** Photo size (upright, full resolution). */
    private int imageWidth;
    private int imageHeight;
    /** Box at zoom 1 on the canvas, in canvas pixels. */
    private float baseWidth;
    private float baseHeight;
    /** Part of the canvas's shorter side the base box's longer side takes. */
    private float baseFraction = 0.6f;

    /**
     * Centre as a fraction of the canvas, kept within 0..1 by translate, so 0.5, 0.5 is the middle
     * whatever the canvas size.
     */
    private float centerX = 0.5f;
    private float centerY = 0.5f;
    private float angle;
    private float zoom = 1f;
    private boolean flipVertical;
    private float borderRatio;
    private NinePatchDrawable shadow;

    /** Output scale of the current drawing pass (1 on screen). */
    private float scaleRatio = 1f;
    /** Bitmap pixels per canvas pixel of the box at zoom 1 and scale ratio 1. */
    private float bitmapScale = 1f;

    public FreeItem(FreeImageSource imageSource) {
        this.imageSource = imageSource;
        this.path = imageSource != null ? imageSource.getPath() : null;
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.FILL);
    }

    public FreeImageSource getImageSource() {
        return imageSource;
    }

    public ISGPUFilter getFilter() {
        return filter;
    }

    /**
     * A copy of the item (its filter shared) for a drawing pass at another size, such as the save.
     */
    public FreeItem copy() {
        try {
            // Object.clone copies fields shallowly, so the copy shares the bitmaps, paints, filter
            // and shadow. Call reset() on the copy before giving it bitmaps of its own, because
            // recycling a shared bitmap through one item leaves the other holding a recycled
            // bitmap, which draw skips.
            return (FreeItem) clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Sets the photo's full size (upright) from which the box shape is taken.
     */
    public void setImageSize(int width, int height) {
        imageWidth = width;
        imageHeight = height;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    /**
     * Places the item's centre as fractions of the canvas (0..1) and the part of the canvas's
     * shorter side its box takes at zoom 1.
     */
    public void setPlacement(float centerX, float centerY, float baseFraction, float angle) {
        this.centerX = centerX;
        this.centerY = centerY;
        this.baseFraction = baseFraction;
        this.angle = angle;
    }

    /**
     * Lays the item out on a canvas of the given size at scale ratio 1: the base box keeps the
     * photo's shape, its longer side baseFraction of the canvas's shorter side.
     */
    public void layout(int canvasWidth, int canvasHeight) {
        this.canvasWidth = canvasWidth;
        this.canvasHeight = canvasHeight;
        scaleRatio = 1f;
        // Example: a 1080x1920 canvas, baseFraction 0.6 and a 4000x3000 photo give side 648 and
        // aspect 1.333, so the base box is 648x486. A 3000x4000 photo gives 486x648, and an
        // unknown image size counts as square.
        float side = Math.min(canvasWidth, canvasHeight) * baseFraction;
        float aspect = imageWidth > 0 && imageHeight > 0 ? (float) imageWidth / imageHeight : 1f;
        if (aspect >= 1f) {
            baseWidth = side;
            baseHeight = side / aspect;
        } else {
            baseHeight = side;
            baseWidth = side * aspect;
        }
        updateBox();
        // bitmapScale is recomputed so a bitmap decoded for the old box keeps drawing at the new
        // box size. For example, a 1000 px wide bitmap on a 648 px box gives about 1.543.
        if (bitmap != null && !bitmap.isRecycled() && baseWidth > 0) {
            bitmapScale = bitmap.getWidth() / baseWidth;
        }
    }

    private void updateBox() {
        width = baseWidth * zoom;
        height = baseHeight * zoom;
        // The load size follows the zoomed box up to MAX_LOAD_SIZE: a 648 px box at zoom 6 gives
        // 3888, which is clamped to 2048.
        targetSize = (int) Math.min(FreeConfig.MAX_LOAD_SIZE, Math.ceil(Math.max(width, height)));
    }

    public float getBaseWidth() {
        return baseWidth;
    }

    public float getBaseHeight() {
        return baseHeight;
    }

    /**
     * The size to decode the photo at for the canvas: the box's longer side, at least 256 px.
     */
    public int getLoadSize() {
        return Math.max(256, targetSize);
    }

    public boolean isHighQuality() {
        return highQuality;
    }

    public void setHighQuality(boolean highQuality) {
        this.highQuality = highQuality;
    }

    public int getInSampleSize() {
        return inSampleSize;
    }

    /**
     * Forgets the drawing-pass state (output scale, bitmap density and bitmaps) before the item
     * is set up again for another pass; the place on the canvas is kept.
     */
    public void reset() {
        // Only references are dropped and nothing is recycled, so bitmaps shared with the item
        // this one was copied from stay valid. Centre, zoom, angle and canvas size are kept.
        scaleRatio = 1f;
        bitmapScale = 1f;
        sourceBitmap = null;
        bitmap = null;
        inSampleSize = 1;
    }

    /**
     * Output scale of the drawing pass: canvas pixels of the output per canvas pixel on screen.
     */
    public void setScaleRatio(float scaleRatio) {
        this.scaleRatio = scaleRatio;
    }

    public float getScaleRatio() {
        return scaleRatio;
    }

    /**
     * Bitmap pixels per canvas pixel of the box at zoom 1 (before the scale ratio).
     */
    public void setScale(float scale) {
        // Zero and negative values are ignored because bitmapScale is a divisor in drawnWidth and
        // drawnHeight.
        if (scale > 0f) {
            bitmapScale = scale;
        }
    }

    public void setShadow(NinePatchDrawable shadow) {
        this.shadow = shadow;
    }

    public NinePatchDrawable getShadow() {
        return shadow;
    }

    /**
     * Border width as a fraction (0..1) of its largest size, 8 % of the box's shorter side.
     */
    public void setBorderRatio(float borderRatio) {
        this.borderRatio = Math.max(0f, Math.min(1f, borderRatio));
    }

    public float getBorderRatio() {
        return borderRatio;
    }

    public void setFlipVertical(boolean flipVertical) {
        this.flipVertical = flipVertical;
    }

    public boolean isFlipVertical() {
        return flipVertical;
    }

    public float getCenterX() {
        return centerX;
    }

    public float getCenterY() {
        return centerY;
    }

    public float getAngle() {
        return angle;
    }

    public float getZoom() {
        return zoom;
    }

    /**
     * Sets the photo. keepScale true keeps the bitmap density given by setScale (the save pass);
     * false takes it from the bitmap's width against the base box. The bitmap given is shown as
     * it is (a filter is applied by applyFilter).
     */
    public void setBitmap(Bitmap bitmap, int inSampleSize, boolean keepScale) {
        this.sourceBitmap = bitmap;
        this.bitmap = bitmap;
        this.inSampleSize = inSampleSize;
        // Without a size from setImageSize, the full size is rebuilt from the subsample: a
        // 1000x750 bitmap at inSampleSize 4 counts as 4000x3000. An inSampleSize below 1 counts as
        // 1.
        if (bitmap != null && imageWidth <= 0) {
            imageWidth = bitmap.getWidth() * Math.max(1, inSampleSize);
            imageHeight = bitmap.getHeight() * Math.max(1, inSampleSize);
        }
        // If layout has not run yet (baseWidth is 0), the density stays as it was until the next
        // layout.
        if (!keepScale && bitmap != null && baseWidth > 0) {
            bitmapScale = bitmap.getWidth() / baseWidth;
        }
    }

    @Override
    public Bitmap getBitmap() {
        return bitmap;
    }

    public Bitmap getSourceBitmap() {
        return sourceBitmap;
    }

    /**
     * True when the photo has to be decoded (again) before the item can be drawn.
     */
    public boolean needsBitmap() {
        return sourceBitmap == null || sourceBitmap.isRecycled();
    }

    /**
     * Renders the shown bitmap from the decoded photo with the item's filter. Returns false when
     * there is no photo yet.
     */
    public boolean applyFilter() {
        if (needsBitmap()) {
            return false;
        }
        Bitmap old = bitmap;
        Bitmap filtered;
        try {
            // The filter always starts from the decoded photo, never from the last filtered
            // result.
            filtered = filter.applyFilter(sourceBitmap);
        } catch (OutOfMemoryError e) {
            LogUtils.log(TAG, "oom applying filter to " + path);
            filtered = null;
        }
        // When filtering fails or yields null, the plain photo is shown instead; mFilterApplied is
        // still taken from the filter's settings.
        bitmap = filtered != null ? filtered : sourceBitmap;
        mFilterApplied = !filter.isIdentity();
        // The previous shown bitmap is recycled only when it was a separate filtered copy that the
        // new result does not reuse, so the source is never freed here.
        if (old != null && old != sourceBitmap && old != bitmap && !old.isRecycled()) {
            old.recycle();
        }
        return true;
    }

    /**
     * Moves the item by canvas pixels; its centre stays on the canvas.
     */
    @Override
    public void translate(float dx, float dy) {
        // Before layout the canvas size is 0, so the move is ignored rather than divided by zero.
        // Example: on a 1000 px wide canvas, dx 100 adds 0.1 to centerX.
        if (canvasWidth > 0 && canvasHeight > 0) {
            centerX += dx / canvasWidth;
            centerY += dy / canvasHeight;
            // The centre stays on the canvas so an item can't be lost off its edge.
            centerX = Math.max(0f, Math.min(1f, centerX));
            centerY = Math.max(0f, Math.min(1f, centerY));
        }
    }

    /**
     * Zooms the item about its centre, within MIN_ZOOM..MAX_ZOOM of its base box.
     */
    @Override
    public void scale(float factor) {
        if (factor > 0f) {
            // The product is clamped, so zoom 5 times 1.5 gives 6; updateBox then recomputes the
            // box and the load size.
            zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom * factor));
            updateBox();
        }
    }

    @Override
    public void rotate(float degrees) {
        // The remainder keeps the sign, so the angle stays within -360..360: -30 followed by -350
        // gives -20.
        angle = (angle + degrees) % 360f;
    }

    /**
     * Centre of the item in canvas pixels of the current pass.
     */
    public float getCenterXPx() {
        return centerX * canvasWidth;
    }

    public float getCenterYPx() {
        return centerY * canvasHeight;
    }

    /**
     * Width of the drawn photo in canvas pixels of the current pass.
     */
    private float drawnWidth() {
        if (bitmap != null && !bitmap.isRecycled()) {
            // Dividing the bitmap's width by bitmapScale gives back the base box width whatever
            // size the bitmap was decoded at (1000 / 1.543 ≈ 648). Zoom and the pass's scale ratio
            // then enlarge it, and without a usable bitmap the base box is used directly.
            return bitmap.getWidth() * zoom * scaleRatio / bitmapScale;
        }
        return baseWidth * zoom * scaleRatio;
    }

    private float drawnHeight() {
        if (bitmap != null && !bitmap.isRecycled()) {
            return bitmap.getHeight() * zoom * scaleRatio / bitmapScale;
        }
        return baseHeight * zoom * scaleRatio;
    }

    /**
     * Border thickness in canvas pixels of the current pass.
     */
    public float getBorderWidth() {
        // With a 648x486 photo and borderRatio 0.5, the border is 0.5 * 0.08 * 486 ≈ 19.4 px on
        // each side.
        return borderRatio * 0.08f * Math.min(drawnWidth(), drawnHeight());
    }

    /**
     * The item's outline (border included) around its centre, unrotated, in canvas pixels.
     */
    public RectF getFrameRect() {
        float w = drawnWidth();
        float h = drawnHeight();
        float b = getBorderWidth();
        return new RectF(-w / 2f - b, -h / 2f - b, w / 2f + b, h / 2f + b);
    }

    /**
     * Maps item space (centre at 0,0, unrotated) to the canvas.
     */
    public Matrix getItemMatrix() {
        Matrix matrix = new Matrix();
        // Rotating before translating turns the item about its own centre; the reverse order would
        // swing it around the canvas origin.
        matrix.postRotate(angle);
        matrix.postTranslate(getCenterXPx(), getCenterYPx());
        return matrix;
    }

    /**
     * Whether the canvas point lies on the item (border included).
     */
    @Override
    public boolean contains(float x, float y) {
        if (!isVisible()) {
            return false;
        }
        Matrix inverse = new Matrix();
        // The inverse maps the canvas point into the item's unrotated space, where a plain
        // rectangle test is enough. If the matrix can't be inverted, the point counts as outside.
        if (!getItemMatrix().invert(inverse)) {
            return false;
        }
        float[] point = {x, y};
        inverse.mapPoints(point);
        return getFrameRect().contains(point[0], point[1]);
    }

    /**
     * The canvas area the rotated item covers.
     */
    @Override
    public RectF getBounds() {
        RectF rect = getFrameRect();
        // mapRect yields the axis-aligned box around the rotated frame, so at angles other than
        // multiples of 90 it is larger than the frame.
        getItemMatrix().mapRect(rect);
        return rect;
    }

    /**
     * Sets a decoded photo at sample size 1 (see setBitmap(Bitmap, int, boolean)).
     */
    @Override
    public void setBitmap(Bitmap bitmap) {
        setBitmap(bitmap, 1, false);
    }

    /**
     * Frees the photo's bitmaps (the item is off the canvas).
     */
    @Override
    public void recycle() {
        super.recycle();
        // The shown bitmap is recycled only when it is a separate filtered copy, so the source is
        // never recycled twice. Both references are cleared, so needsBitmap then returns true.
        if (bitmap != null && bitmap != sourceBitmap && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
            sourceBitmap.recycle();
        }
        bitmap = null;
        sourceBitmap = null;
    }

    @Override
    public void draw(Canvas canvas) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        float w = drawnWidth();
        float h = drawnHeight();
        float b = getBorderWidth();
        int save = canvas.save();
        canvas.translate(getCenterXPx(), getCenterYPx());
        canvas.rotate(angle);
        if (shadow != null) {
            // The shadow reaches 4 % of the shorter side beyond the frame; it is drawn at screen
            // scale, so its soft edge keeps its look at any output size.
            float pad = (0.04f * Math.min(w, h) + b) / scaleRatio;
            // The bounds are divided by scaleRatio because the canvas is scaled up by it here.
            // With w 648, h 486, no border and ratio 1, the pad is 19.44 and the rounded bounds
            // are -343, -262, 343, 262.
            canvas.scale(scaleRatio, scaleRatio);
            shadow.setBounds(Math.round(-w / 2f / scaleRatio - pad), Math.round(-h / 2f / scaleRatio - pad),
                    Math.round(w / 2f / scaleRatio + pad), Math.round(h / 2f / scaleRatio + pad));
            shadow.draw(canvas);
            // The scale is undone before the border and photo, since their sizes are already in
            // output pixels.
            canvas.scale(1f / scaleRatio, 1f / scaleRatio);
        }
        if (b > 0f) {
            canvas.drawRect(-w / 2f - b, -h / 2f - b, w / 2f + b, h / 2f + b, borderPaint);
        }
        // Flips come after the border and mirror only the photo; a scale of -1 about the centre
        // keeps its rectangle in place.
        canvas.scale(isFlipHorizontal() ? -1f : 1f, flipVertical ? -1f : 1f);
        RectF dst = new RectF(-w / 2f, -h / 2f, w / 2f, h / 2f);
        canvas.drawBitmap(bitmap, null, dst, bitmapPaint);
        canvas.restoreToCount(save);
    }
}
