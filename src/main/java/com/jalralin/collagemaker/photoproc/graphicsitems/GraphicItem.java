/*
 * Holds the state every canvas item shares: placement fields, a transform matrix, an optional
 * bitmap and the selection and edit flags. It supplies default bounds, hit testing and matrix
 * gestures, all built on getBounds(). Subclasses implement draw(Canvas) and may override
 * getBounds(), and translate, scale, rotate and contains all go through that override, so a
 * subclass's bounds decide its pivot and its touch area. The save path draw(Bitmap) reuses
 * draw(Canvas) after mapping the content rect onto the target bitmap.
 */
package com.jalralin.collagemaker.photoproc.graphicsitems;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;

/**
 * Base of everything drawn on the collage canvas: the grid container and its photos, stickers,
 * tattoo stickers, text and doodle. Coordinates are those of the ItemView that shows the canvas;
 * mWidth × mHeight is the size of that area. The item's own placement is mMatrix applied to its
 * content, which starts at (mLeft, mTop).
 */
public abstract class GraphicItem {
    protected int mWidth;
    protected int mHeight;
    protected int mLeft;
    protected int mTop;
    /**
     * Final and handed out live by getMatrix(), so every transform accumulates in this one object.
     */
    protected final Matrix mMatrix = new Matrix();
    protected Bitmap mBitmap;

    protected boolean mVisible = true;
    protected boolean mSelected;
    protected boolean mEditable;
    protected boolean mEditing;
    protected boolean mFlipHorizontal;
    protected boolean mDirty;
    /**
     * Set once a filter has been applied to this item's picture.
     */
    public boolean mFilterApplied;

    /**
     * Draws the item on the screen canvas, in ItemView coordinates.
     */
    public abstract void draw(Canvas canvas);

    /**
     * Draws the item into a save bitmap that covers the collage content rect, so view coordinates
     * are scaled and shifted from that rect onto the whole bitmap.
     */
    public void draw(Bitmap bitmap) {
        // A missing or freed target is skipped with no signal to the caller.
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        Canvas canvas = new Canvas(bitmap);
        RectF content = GraphicsItemHelper2.getContentRect();
        // With no grid, or an empty content rect, the canvas stays unscaled and the item draws in
        // raw view coordinates onto the bitmap.
        if (content != null && content.width() > 0 && content.height() > 0) {
            // Scale comes before translate, so a point maps to (p − left) × s: with content left
            // 100, width 400 and a 1200-wide bitmap, s is 3, view x 100 lands at 0 and x 500 lands
            // at 1200.
            canvas.scale(bitmap.getWidth() / content.width(), bitmap.getHeight() / content.height());
            canvas.translate(-content.left, -content.top);
        }
        draw(canvas);
    }

    /**
     * The item's bounds on the canvas; the base places the bitmap (if any) at (mLeft, mTop)
     * through mMatrix.
     */
    public RectF getBounds() {
        // Starts as a zero-size rect at (mLeft, mTop), so an item without a bitmap still maps to a
        // single point through the matrix.
        RectF rect = new RectF(mLeft, mTop, mLeft, mTop);
        if (mBitmap != null) {
            rect.right = mLeft + mBitmap.getWidth();
            rect.bottom = mTop + mBitmap.getHeight();
        }
        // mapRect gives the axis-aligned box of the transformed rect, so after a 45° rotation the
        // bounds grow to enclose the turned corners.
        mMatrix.mapRect(rect);
        return rect;
    }

    /**
     * Whether a touch at (x, y) in view coordinates falls on this item.
     */
    public boolean contains(float x, float y) {
        // Hidden items never take touches, and because the test uses the axis-aligned bounds, a
        // rotated item also catches touches in the empty corners of its box.
        return isVisible() && getBounds().contains(x, y);
    }

    /**
     * Moves the item by (dx, dy) view pixels.
     */
    public void translate(float dx, float dy) {
        // Post-concatenation applies the move after the existing transform, so dx and dy stay in
        // view pixels whatever scale or rotation came before.
        mMatrix.postTranslate(dx, dy);
    }

    /**
     * Scales the item about its centre.
     */
    public void scale(float factor) {
        // The pivot is the centre of the bounds taken before the change; for a rotated item that
        // is the centre of its enclosing box.
        RectF b = getBounds();
        mMatrix.postScale(factor, factor, b.centerX(), b.centerY());
    }

    /**
     * Rotates the item about its centre.
     */
    public void rotate(float degrees) {
        RectF b = getBounds();
        mMatrix.postRotate(degrees, b.centerX(), b.centerY());
    }

    public Matrix getMatrix() {
        // The live matrix, not a copy: changing it moves the item.
        return mMatrix;
    }

    public void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    public boolean isVisible() {
        return mVisible;
    }

    public void setVisible(boolean visible) {
        mVisible = visible;
    }

    public boolean isSelected() {
        return mSelected;
    }

    public void setSelected(boolean selected) {
        mSelected = selected;
    }

    public boolean isEditable() {
        return mEditable;
    }

    public void setEditable(boolean editable) {
        mEditable = editable;
    }

    public boolean isEditing() {
        return mEditing;
    }

    public void setEditing(boolean editing) {
        mEditing = editing;
    }

    /**
     * Mirror flag: the item is drawn flipped left to right.
     */
    public boolean isFlipHorizontal() {
        return mFlipHorizontal;
    }

    public void setFlipHorizontal(boolean flip) {
        mFlipHorizontal = flip;
    }

    public boolean isDirty() {
        return mDirty;
    }

    public void setDirty(boolean dirty) {
        mDirty = dirty;
    }

    /**
     * Drops the transient touch state (selection and editing).
     */
    public void clearState() {
        // Visibility, flip, dirty and the bitmap are left as they are.
        mSelected = false;
        mEditing = false;
    }

    public int getWidth() {
        return mWidth;
    }

    public void setWidth(int width) {
        mWidth = width;
    }

    public int getHeight() {
        return mHeight;
    }

    public void setHeight(int height) {
        mHeight = height;
    }

    public int getLeft() {
        return mLeft;
    }

    public void setLeft(int left) {
        mLeft = left;
    }

    public int getTop() {
        return mTop;
    }

    public void setTop(int top) {
        mTop = top;
    }

    /**
     * Frees the item's bitmap.
     */
    public void recycle() {
        // The field is nulled even when the bitmap was already recycled, so after this getBounds
        // collapses to a point and a second call does nothing more.
        if (mBitmap != null && !mBitmap.isRecycled()) {
            mBitmap.recycle();
        }
        mBitmap = null;
    }
}
