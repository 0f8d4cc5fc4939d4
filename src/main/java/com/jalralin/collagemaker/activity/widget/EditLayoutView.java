/*
 * Draws a loading overlay over one rectangle of the editor: a dimmed fill, a progress arc and a
 * centred percentage. setIndex both stores the progress and switches visibility, so the caller
 * shows and hides the overlay by feeding progress values, while setMode with the edit-layout mode
 * hides it outright. setBounds limits the drawn area, and until it is called the whole view is
 * used. Touches are consumed only while the overlay is visible.
 */
package com.jalralin.collagemaker.activity.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The editor's loading overlay: while a collage loads it covers the canvas area (setBounds) with
 * a dimmed layer and a progress ring with the percentage (setIndex). Mode 15 is the edit-layout
 * state shown once loading is over: the overlay is hidden.
 */
public class EditLayoutView extends View {
    public static final int MODE_EDIT_LAYOUT = 15;

    private final Paint mDimPaint = new Paint();
    private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect mBounds = new Rect();
    private int mIndex;
    private int mMode;

    public EditLayoutView(Context context) {
        this(context, null);
    }

    public EditLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stroke width and text size are given in dp and scaled by screen density, e.g. 4 dp
        // becomes 8 px at density 2.
        float density = getResources().getDisplayMetrics().density;
        mDimPaint.setColor(0x99000000);
        mRingPaint.setStyle(Paint.Style.STROKE);
        mRingPaint.setStrokeWidth(4 * density);
        mRingPaint.setColor(0xFFFF4E6A);
        mTextPaint.setColor(0xFFFFFFFF);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(14 * density);
    }

    /**
     * Shows the overlay with a progress of index percent; 100 or more hides it.
     */
    public void setIndex(int index) {
        mIndex = index;
        // Any value below 100, negatives included, shows the overlay; the drawn arc is clamped
        // separately in onDraw.
        setVisibility(index >= 100 ? GONE : VISIBLE);
        invalidate();
    }

    public int getIndex() {
        return mIndex;
    }

    public void setMode(int mode) {
        mMode = mode;
        // Only the edit-layout mode changes visibility; other modes are just stored, and a later
        // setIndex below 100 shows the overlay again.
        if (mode == MODE_EDIT_LAYOUT) {
            hide();
        }
    }

    public int getMode() {
        return mMode;
    }

    public void setBounds(Rect bounds) {
        // The values are copied into mBounds, so later changes to the caller's Rect do not move
        // the overlay.
        mBounds.set(bounds);
        invalidate();
    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    public void hide() {
        setVisibility(GONE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While loading the overlay swallows touches meant for the canvas below.
        return isShowing();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // An empty rectangle, the initial state, falls back to the whole view.
        Rect area = mBounds.isEmpty() ? new Rect(0, 0, getWidth(), getHeight()) : mBounds;
        canvas.drawRect(area, mDimPaint);
        float radius = 24 * getResources().getDisplayMetrics().density;
        RectF ring = new RectF(area.centerX() - radius, area.centerY() - radius, area.centerX() + radius, area.centerY() + radius);
        // The sweep starts at -90 degrees, the top of the ring, and grows clockwise with progress
        // clamped to 0..100, so 25 draws a 90 degree quarter arc; the label below still shows the
        // unclamped value.
        canvas.drawArc(ring, -90, 360f * Math.max(0, Math.min(100, mIndex)) / 100f, false, mRingPaint);
        // Subtracting half of ascent plus descent shifts the baseline so the text is centred
        // vertically on the ring's centre.
        canvas.drawText(mIndex + "%", area.centerX(), area.centerY() - (mTextPaint.ascent() + mTextPaint.descent()) / 2, mTextPaint);
    }
}
