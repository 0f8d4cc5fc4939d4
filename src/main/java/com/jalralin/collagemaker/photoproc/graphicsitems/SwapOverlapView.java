/*
 * Shows a floating preview while a photo is dragged for a swap. show stores the bitmap and the
 * touch point and makes the view visible, moveTo moves the centre and redraws on each move, and
 * hide drops the bitmap. onDraw fits the bitmap's longer side to a 96dp square centred on the
 * current point.
 */
package com.jalralin.collagemaker.photoproc.graphicsitems;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * During a drag-swap, shows a translucent copy of the dragged photo under the finger.
 */
public class SwapOverlapView extends View {
    private static final float SIZE_DP = 96f;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private Bitmap mBitmap;
    private float mX;
    private float mY;

    public SwapOverlapView(Context context) {
        this(context, null);
    }

    public SwapOverlapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // An alpha of 160 out of 255 makes the copy translucent, so the cells beneath stay
        // visible.
        mPaint.setAlpha(160);
    }

    public void show(Bitmap bitmap, float x, float y) {
        mBitmap = bitmap;
        mX = x;
        mY = y;
        setVisibility(VISIBLE);
        invalidate();
    }

    public void moveTo(float x, float y) {
        mX = x;
        mY = y;
        invalidate();
    }

    public void hide() {
        mBitmap = null;
        setVisibility(GONE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBitmap == null || mBitmap.isRecycled()) {
            return;
        }
        float side = SIZE_DP * getResources().getDisplayMetrics().density;
        // The longer side is fitted to the square; for example, at density 2 the side is 192
        // pixels, and a 400x300 bitmap gets s = 0.48 and is drawn 192x144.
        float s = side / Math.max(mBitmap.getWidth(), mBitmap.getHeight());
        float w = mBitmap.getWidth() * s;
        float h = mBitmap.getHeight() * s;
        // A null source rectangle draws the whole bitmap into a rectangle centred on (mX, mY).
        canvas.drawBitmap(mBitmap, null, new RectF(mX - w / 2, mY - h / 2, mX + w / 2, mY + h / 2), mPaint);
    }
}
