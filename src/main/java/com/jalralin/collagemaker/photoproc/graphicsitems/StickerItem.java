/*
 * Places a decoded image on the canvas as a movable item. loadSticker needs the canvas size to be
 * set first; initSticker then centres a sticker that has no explicit position and makes it
 * visible. draw renders through mMatrix. setLeft and setTop record an explicit position in
 * mPositioned, which tells initSticker to leave the sticker where it is. The load scale pivots on
 * (mLeft, mTop), so the drawn top-left corner stays put.
 */
package com.jalralin.collagemaker.photoproc.graphicsitems;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;

import com.jalralin.baseutils.utils.LogUtils;
import com.jalralin.collagemaker.activity.CollageMakerApplication;
import com.jalralin.collagemaker.model.stickermodel.StickerBitmapLoader;

/**
 * A sticker image on the canvas. setWidth/setHeight give the canvas size; loadSticker decodes the
 * image and scales it to a fraction of the canvas width. Its top-left corner sits at
 * (mLeft, mTop) when setLeft/setTop were called, otherwise initSticker centres it. Moves, scales
 * and rotations go into mMatrix; the mirror flag flips it left to right.
 */
public class StickerItem extends GraphicItem {
    private static final String TAG = "StickerItem";

    protected Uri mUri;
    /**
     * Set by setLeft or setTop and never cleared, so once either has been called, initSticker will
     * not centre this sticker.
     */
    protected boolean mPositioned;
    protected final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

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
     * Decodes the image at uri and scales it so its width is widthFraction of the canvas width
     * (0.3 when the fraction is not a positive number). False when the image cannot be read or
     * the canvas has no size.
     */
    public boolean loadSticker(Uri uri, float widthFraction) {
        // Without a canvas width the scale below would be zero, so loading is refused.
        if (uri == null || mWidth <= 0 || mHeight <= 0) {
            LogUtils.log(TAG, "loadSticker: no uri or canvas size " + mWidth + "x" + mHeight);
            return false;
        }
        Bitmap bitmap = decodeSticker(uri);
        if (bitmap == null) {
            return false;
        }
        mUri = uri;
        mBitmap = bitmap;
        // Zero, negative, NaN and infinite fractions all fall back to 0.3; for example, a canvas
        // 1080 wide and a bitmap 540 wide give a scale of 1080 * 0.3 / 540 = 0.6, so the sticker
        // is drawn 324 pixels wide.
        float fraction = widthFraction > 0 && !Float.isNaN(widthFraction) && !Float.isInfinite(widthFraction)
                ? widthFraction : 0.3F;
        float scale = mWidth * fraction / bitmap.getWidth();
        // Clears any earlier move, scale or rotation, so a reload starts from the new scale alone.
        mMatrix.reset();
        mMatrix.postScale(scale, scale, mLeft, mTop);
        return true;
    }

    protected Bitmap decodeSticker(Uri uri) {
        // The larger canvas side is passed to the loader as its size argument.
        return StickerBitmapLoader.decode(CollageMakerApplication.getAppContext(), uri,
                Math.max(mWidth, mHeight));
    }

    /**
     * Finishes placing a loaded sticker: one without an explicit position is centred on the
     * canvas.
     */
    public void initSticker() {
        // Before a successful load there is nothing to place, and the item stays invisible.
        if (mBitmap == null) {
            return;
        }
        if (!mPositioned) {
            RectF bounds = getBounds();
            // Moves the bounds centre onto the canvas centre; for example, a 1080x1920 canvas with
            // the bounds centred at (162, 100) gives a shift of (378, 860).
            mMatrix.postTranslate(mWidth / 2F - bounds.centerX(), mHeight / 2F - bounds.centerY());
        }
        mVisible = true;
    }

    public Uri getUri() {
        return mUri;
    }

    @Override
    public void draw(Canvas canvas) {
        if (!isVisible() || mBitmap == null || mBitmap.isRecycled()) {
            return;
        }
        canvas.save();
        canvas.concat(mMatrix);
        if (isFlipHorizontal()) {
            // The mirror is applied after mMatrix and pivots on the bitmap centre in item
            // coordinates, so the sticker flips in place.
            canvas.scale(-1F, 1F, mLeft + mBitmap.getWidth() / 2F, mTop + mBitmap.getHeight() / 2F);
        }
        onDrawContent(canvas);
        canvas.restore();
    }

    /** Draws the content in item coordinates (the bitmap at mLeft, mTop). */
    protected void onDrawContent(Canvas canvas) {
        canvas.drawBitmap(mBitmap, mLeft, mTop, mPaint);
    }
}
