/*
 * Keeps the angle in degree, clamped to ±45, and maps it to pixels through pixelsPerDegree both
 * for drawing and for dragging. A drag changes degree and reports only the difference to the
 * listener, while setRotateDegree sets it silently, so the receiver has to add up the reported
 * changes. pixelsPerDegree starts at 6 dp and is recomputed by init once the view has a width.
 */
package com.jalralin.collagemaker.activity.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.jalralin.baseutils.utils.DimensionUtils;

/**
 * A horizontal angle ruler from -45 to 45 degrees. Dragging moves the scale under a fixed centre
 * mark; each move reports the change in degrees to the listener. The current angle is drawn above
 * the mark.
 */
public class RotateScaleBar extends View {
    public interface OnRotateListener {
        /** @param degree change since the last report, positive clockwise */
        void onRotate(float degree);
    }

    private static final float MAX_DEGREE = 45f;
    private final Paint tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnRotateListener listener;
    private float degree;
    private float pixelsPerDegree;
    private float lastX;
    /**
     * Set by init even when the width was still 0 and the 6 dp scale was kept.
     */
    private boolean initialized;

    public RotateScaleBar(Context context) {
        this(context, null);
    }

    public RotateScaleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        tickPaint.setColor(Color.rgb(150, 150, 150));
        tickPaint.setStrokeWidth(DimensionUtils.dpToPx(context, 1));
        markPaint.setColor(Color.WHITE);
        markPaint.setStrokeWidth(DimensionUtils.dpToPx(context, 2));
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(DimensionUtils.dpToPx(context, 11));
        pixelsPerDegree = DimensionUtils.dpToPx(context, 6);
    }

    /** Measures the ruler from the laid-out width (call once the view has its size). */
    public void init() {
        if (getWidth() > 0) {
            // 1.5 view widths cover the full 90 degrees, e.g. 900 px wide gives 15 px per degree,
            // so about ±30 degrees are visible around the mark; the floor of 1 px keeps the scale
            // from collapsing.
            pixelsPerDegree = Math.max(1f, getWidth() / (MAX_DEGREE * 2f) * 1.5f);
        }
        initialized = true;
        invalidate();
    }

    public void setOnRotateListener(OnRotateListener listener) {
        this.listener = listener;
    }

    /** Shows this angle without reporting it. */
    public void setRotateDegree(float degree) {
        // Out-of-range values are clamped, e.g. 60 shows 45.
        this.degree = Math.max(-MAX_DEGREE, Math.min(MAX_DEGREE, degree));
        invalidate();
    }

    public float getRotateDegree() {
        return degree;
    }

    public boolean isInitialized() {
        return initialized;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                // Stops scrolling parents from taking over the horizontal drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - lastX;
                lastX = event.getX();
                // dragging the scale to the left turns clockwise
                float next = Math.max(-MAX_DEGREE, Math.min(MAX_DEGREE, degree - dx / pixelsPerDegree));
                // The change is taken after clamping: at 15 px per degree a 30 px drag to the left
                // moves 10 to 12 and reports +2, and at 45 further left drags report nothing.
                float change = next - degree;
                if (change != 0f) {
                    degree = next;
                    invalidate();
                    if (listener != null) {
                        listener.onRotate(change);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Hands touch interception back to the parent.
                getParent().requestDisallowInterceptTouchEvent(false);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float h = getHeight();
        float baseY = h * 0.75f;
        for (int d = (int) -MAX_DEGREE; d <= MAX_DEGREE; d++) {
            // Ticks slide opposite to the angle, so the tick for the current degree sits under the
            // centre mark; ticks outside the view are skipped.
            float x = cx + (d - degree) * pixelsPerDegree;
            if (x < 0 || x > getWidth()) {
                continue;
            }
            // Every fifth degree, 0 included, gets a tick twice as long.
            float len = d % 5 == 0 ? h * 0.3f : h * 0.15f;
            canvas.drawLine(x, baseY - len, x, baseY, tickPaint);
        }
        canvas.drawLine(cx, baseY - h * 0.4f, cx, baseY + h * 0.1f, markPaint);
        // Rounded to whole degrees with the English locale so the digits do not vary with the
        // device language.
        canvas.drawText(String.format(java.util.Locale.ENGLISH, "%.0f°", degree), cx,
                baseY - h * 0.45f, textPaint);
    }
}
