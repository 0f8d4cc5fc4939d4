/*
 * Keeps a tattoo image as an untouched original plus a working copy, mBitmap, which the eraser
 * clears in place. A stroke is mapped from view to image coordinates through the inverse of the
 * drawing transform, drawn onto the copy segment by segment while the finger moves, and added to
 * the history when it ends. Undo rebuilds the copy from the original by replaying the remaining
 * strokes, while redo clears one more stroke on top of the current copy. EditState snapshots the
 * opacity and the strokes so a cancel can restore them, and draw paints the copy through mMatrix
 * with that opacity.
 */
package com.jalralin.collagemaker.photoproc.graphicsitems;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.net.Uri;

import com.jalralin.baseutils.utils.LogUtils;
import com.jalralin.collagemaker.activity.CollageMakerApplication;
import com.jalralin.collagemaker.model.stickermodel.StickerBitmapLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * A tattoo ("body") sticker: an image drawn with an opacity over the photo, parts of which can be
 * rubbed out with the eraser. Erase strokes are kept as paths in image coordinates so they can be
 * undone and redone; the drawn image is the original with the kept strokes cleared.
 */
public class BodyItem extends GraphicItem {
    private static final String TAG = "BodyItem";

    /** Eraser sizes (dp, brush diameter on screen) run from 15 to 60. */
    public static final float MIN_ERASER_SIZE = 15F;
    public static final float MAX_ERASER_SIZE = 60F;

    private Uri mUri;
    /**
     * Set by setLeft or setTop, so initSticker leaves a tattoo that was placed explicitly where it
     * is instead of centring it.
     */
    private boolean mPositioned;
    private boolean mLocked;
    private boolean mFocusable = true;
    private float mAlpha = 1F;
    private float mEraserSize = 30F;
    private boolean mEraserEnabled;

    /** The decoded image, never drawn on; mBitmap is this minus the erase strokes. */
    private Bitmap mOriginal;
    /**
     * Kept strokes in the order drawn; rebuildBitmap replays them oldest first.
     */
    private final List<EraseStroke> mStrokes = new ArrayList<>();
    /**
     * Undone strokes, with the last element redone first; a new stroke or a restore empties the
     * list.
     */
    private final List<EraseStroke> mRedoStrokes = new ArrayList<>();
    /**
     * The stroke under the finger; it is non-null only between startErase and endErase.
     */
    private EraseStroke mCurrentStroke;
    /**
     * Last point in image coordinates; moveErase draws only from here to the new point.
     */
    private float mLastX;
    private float mLastY;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint mErasePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BodyItem() {
        mErasePaint.setStyle(Paint.Style.STROKE);
        mErasePaint.setStrokeCap(Paint.Cap.ROUND);
        mErasePaint.setStrokeJoin(Paint.Join.ROUND);
        // CLEAR makes the stroked pixels transparent instead of painting a colour.
        mErasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    /** One erase stroke in image coordinates. */
    private static final class EraseStroke {
        final Path path = new Path();
        final float width;

        EraseStroke(float width) {
            this.width = width;
        }
    }

    /** What cancel goes back to: the opacity and the erase strokes at one moment. */
    public static final class EditState {
        final float alpha;
        final List<EraseStroke> strokes;

        EditState(float alpha, List<EraseStroke> strokes) {
            this.alpha = alpha;
            // getEditState copies the list but shares the stroke objects; a kept stroke's path is
            // not changed after endErase, so later erasing does not alter the snapshot.
            this.strokes = strokes;
        }
    }

    @Override
    public void setLeft(int left) {
        super.setLeft(left);
        mPositioned = true;
    }

    @Override
    public void setTop(int top) {
        super.setTop(top);
        mPositioned = true;
    }

    /**
     * Decodes the image at uri and scales it to widthFraction of the canvas width. False when it
     * cannot be read or the canvas has no size.
     */
    public boolean loadSticker(Uri uri, float widthFraction) {
        // The canvas size is needed for scaling here and for centring in initSticker.
        if (uri == null || mWidth <= 0 || mHeight <= 0) {
            LogUtils.log(TAG, "loadSticker: no uri or canvas size " + mWidth + "x" + mHeight);
            return false;
        }
        Bitmap decoded = StickerBitmapLoader.decode(CollageMakerApplication.getAppContext(), uri,
                Math.max(mWidth, mHeight));
        if (decoded == null) {
            return false;
        }
        mUri = uri;
        // The original is kept undrawn as the base for rebuilds, and the history of any earlier
        // image is dropped because its strokes were in that image's coordinates.
        mOriginal = decoded;
        mStrokes.clear();
        mRedoStrokes.clear();
        mBitmap = decoded.copy(Bitmap.Config.ARGB_8888, true);
        // A fraction that is zero, negative or NaN falls back to half the canvas width.
        float fraction = widthFraction > 0 && !Float.isNaN(widthFraction) ? widthFraction : 0.5F;
        // For a canvas 1080 wide, fraction 0.5 and an image 800 wide, scale is 0.675 and the image
        // shows 540 wide; the pivot at (mLeft, mTop) keeps that corner in place.
        float scale = mWidth * fraction / decoded.getWidth();
        mMatrix.reset();
        mMatrix.postScale(scale, scale, mLeft, mTop);
        return mBitmap != null;
    }

    /** Centres a loaded tattoo that has no explicit position. */
    public void initSticker() {
        if (mBitmap == null) {
            return;
        }
        if (!mPositioned) {
            RectF bounds = getBounds();
            // Shifts the image so the centre of its bounds lands on the canvas centre.
            mMatrix.postTranslate(mWidth / 2F - bounds.centerX(), mHeight / 2F - bounds.centerY());
        }
        mVisible = true;
    }

    public Uri getUri() {
        return mUri;
    }

    /** An applied tattoo: it is no longer edited. */
    public boolean isLocked() {
        return mLocked;
    }

    public void setLocked(boolean locked) {
        mLocked = locked;
    }

    /** A tattoo that is not focusable shows no edit frame (set on a double tap). */
    public void setFocusable(boolean focusable) {
        mFocusable = focusable;
    }

    public boolean isFocusable() {
        return mFocusable;
    }

    public float getAlpha() {
        return mAlpha;
    }

    /** Opacity 0..1. */
    public void setAlpha(float alpha) {
        // Clamped to 0..1, so 1.4 becomes 1.
        mAlpha = Math.max(0F, Math.min(1F, alpha));
    }

    public float getEraserSize() {
        return mEraserSize;
    }

    public void setEraserSize(float eraserSize) {
        // Clamped to the 15..60 range, so 80 becomes 60.
        mEraserSize = Math.max(MIN_ERASER_SIZE, Math.min(MAX_ERASER_SIZE, eraserSize));
    }

    public boolean isEraserEnabled() {
        return mEraserEnabled;
    }

    public void setEraserEnabled(boolean enabled) {
        mEraserEnabled = enabled;
    }

    /** Whether any part has been rubbed out. */
    public boolean hasEraser() {
        return !mStrokes.isEmpty();
    }

    public boolean canUndo() {
        return !mStrokes.isEmpty();
    }

    public boolean canRedo() {
        return !mRedoStrokes.isEmpty();
    }

    /** From view coordinates to image coordinates. */
    private Matrix getInverseDrawMatrix() {
        // Built in the order draw applies: mMatrix, then the optional horizontal flip about the
        // image centre, then drawBitmap's offset of (mLeft, mTop); each pre-operation adds its
        // step on the image side.
        Matrix draw = new Matrix(mMatrix);
        if (isFlipHorizontal() && mBitmap != null) {
            draw.preScale(-1F, 1F, mLeft + mBitmap.getWidth() / 2F, mTop + mBitmap.getHeight() / 2F);
        }
        draw.preTranslate(mLeft, mTop);
        Matrix inverse = new Matrix();
        // The inverse maps a touch point in view coordinates to a pixel of mBitmap.
        draw.invert(inverse);
        return inverse;
    }

    /**
     * Starts an erase stroke at (x, y) in view coordinates; widthPx is the brush diameter in view
     * pixels.
     */
    public void startErase(float x, float y, float widthPx) {
        if (mBitmap == null) {
            return;
        }
        Matrix inverse = getInverseDrawMatrix();
        float[] pt = {x, y};
        inverse.mapPoints(pt);
        // mapRadius converts the brush diameter into image pixels: with the image drawn at scale
        // 0.5, a 60 px brush covers 120 image pixels; the width is at least 1.
        mCurrentStroke = new EraseStroke(Math.max(1F, inverse.mapRadius(widthPx)));
        mCurrentStroke.path.moveTo(pt[0], pt[1]);
        // A tap without a move still clears a dot
        mCurrentStroke.path.lineTo(pt[0] + 0.1F, pt[1]);
        mLastX = pt[0];
        mLastY = pt[1];
        // A new stroke starts a new branch of history, so undone strokes can no longer be redone.
        mRedoStrokes.clear();
        // Applied at once so the dot shows as soon as the finger goes down.
        applyStroke(mCurrentStroke);
    }

    /** Continues the current erase stroke to (x, y) in view coordinates. */
    public void moveErase(float x, float y) {
        if (mCurrentStroke == null || mBitmap == null) {
            return;
        }
        float[] pt = {x, y};
        getInverseDrawMatrix().mapPoints(pt);
        // Only the new segment is drawn, so the cost of each move does not grow with the stroke's
        // length, while the full path is still built for later replay.
        Path segment = new Path();
        segment.moveTo(mLastX, mLastY);
        segment.lineTo(pt[0], pt[1]);
        mCurrentStroke.path.lineTo(pt[0], pt[1]);
        mErasePaint.setStrokeWidth(mCurrentStroke.width);
        new Canvas(mBitmap).drawPath(segment, mErasePaint);
        mLastX = pt[0];
        mLastY = pt[1];
    }

    /** Ends the current stroke and keeps it in the history. */
    public void endErase() {
        if (mCurrentStroke != null) {
            mStrokes.add(mCurrentStroke);
            mCurrentStroke = null;
            // Set only when a stroke was actually kept.
            mDirty = true;
        }
    }

    private void applyStroke(EraseStroke stroke) {
        mErasePaint.setStrokeWidth(stroke.width);
        // Draws onto mBitmap, which must be mutable, as the copies made in loadSticker and
        // rebuildBitmap are.
        new Canvas(mBitmap).drawPath(stroke.path, mErasePaint);
    }

    /** Redraws the image from the original with the kept strokes. */
    private void rebuildBitmap() {
        if (mOriginal == null || mOriginal.isRecycled()) {
            return;
        }
        // Cleared pixels cannot be brought back in place, so a fresh mutable copy of the original
        // is the base for replay.
        Bitmap rebuilt = mOriginal.copy(Bitmap.Config.ARGB_8888, true);
        if (rebuilt == null) {
            return;
        }
        Bitmap old = mBitmap;
        // Swapped in before the replay because applyStroke draws on mBitmap.
        mBitmap = rebuilt;
        for (EraseStroke stroke : mStrokes) {
            applyStroke(stroke);
        }
        // The original is never recycled here because it is the base of every rebuild.
        if (old != null && old != mOriginal && !old.isRecycled()) {
            old.recycle();
        }
    }

    /** Takes back the last erase stroke; false when there is none. */
    public boolean undo() {
        if (mStrokes.isEmpty()) {
            return false;
        }
        // The stroke moves to the redo list and the image is rebuilt without it.
        mRedoStrokes.add(mStrokes.remove(mStrokes.size() - 1));
        rebuildBitmap();
        return true;
    }

    /** Puts back the last undone stroke; false when there is none. */
    public boolean redo() {
        if (mRedoStrokes.isEmpty()) {
            return false;
        }
        EraseStroke stroke = mRedoStrokes.remove(mRedoStrokes.size() - 1);
        mStrokes.add(stroke);
        // Clearing only removes pixels, so a redone stroke can be drawn on the current bitmap
        // without a rebuild.
        applyStroke(stroke);
        return true;
    }

    public EditState getEditState() {
        // The list is copied so strokes drawn later do not enter the snapshot.
        return new EditState(mAlpha, new ArrayList<>(mStrokes));
    }

    /** Back to a state taken with getEditState (cancel). */
    public void restoreEditState(EditState state) {
        if (state == null) {
            return;
        }
        mAlpha = state.alpha;
        mStrokes.clear();
        mStrokes.addAll(state.strokes);
        // Restoring also discards the redo list and rebuilds, so the image matches the restored
        // strokes exactly.
        mRedoStrokes.clear();
        rebuildBitmap();
    }

    /** Drops the redo history (apply). */
    public void clearRedo() {
        mRedoStrokes.clear();
    }

    @Override
    public void draw(Canvas canvas) {
        if (!isVisible() || mBitmap == null || mBitmap.isRecycled()) {
            return;
        }
        canvas.save();
        canvas.concat(mMatrix);
        if (isFlipHorizontal()) {
            canvas.scale(-1F, 1F, mLeft + mBitmap.getWidth() / 2F, mTop + mBitmap.getHeight() / 2F);
        }
        // Opacity 0..1 becomes 0..255: 0.5 gives Math.round(127.5) = 128.
        mPaint.setAlpha(Math.round(mAlpha * 255));
        // Drawn at (mLeft, mTop) inside the matrix, the same placement that getInverseDrawMatrix
        // undoes.
        canvas.drawBitmap(mBitmap, mLeft, mTop, mPaint);
        canvas.restore();
    }

    @Override
    public void recycle() {
        super.recycle();
        // The original is freed as well; after this, rebuildBitmap does nothing.
        if (mOriginal != null && !mOriginal.isRecycled()) {
            mOriginal.recycle();
        }
        mOriginal = null;
    }
}
