/*
 * Draws a circle centred in the view whose diameter is eraserSize in dp, filled and then outlined;
 * setEraserSize stores a new size and redraws.
 */
package com.jalralin.collagemaker.activity.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shows the eraser brush at its current size (a diameter in dp) as a filled circle with an outline,
 * centred in the view, while the tattoo eraser slider is dragged.
 */
public class EraserPreView extends View {
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * A diameter in dp, not a radius, 15 by default.
     */
    private float eraserSize = 15F;

    public EraserPreView(Context context) {
        this(context, null);
    }

    public EraserPreView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EraserPreView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.argb(128, 255, 255, 255));
        strokePaint.setStyle(Paint.Style.STROKE);
        // A 2 dp outline scaled to pixels by screen density.
        strokePaint.setStrokeWidth(2F * getResources().getDisplayMetrics().density);
        strokePaint.setColor(Color.rgb(42, 203, 234));
    }

    public final void setEraserSize(float size) {
        eraserSize = size;
        invalidate();
    }

    public final float getEraserSize() {
        return eraserSize;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Scaling by density and halving turns the dp diameter into a pixel radius, e.g. 15 dp at
        // density 2 gives a 15 px radius.
        float radius = eraserSize * getResources().getDisplayMetrics().density / 2F;
        float cx = getWidth() / 2F;
        float cy = getHeight() / 2F;
        canvas.drawCircle(cx, cy, radius, fillPaint);
        // The outline is drawn after the fill so it stays on top; half of its stroke lies outside
        // the radius.
        canvas.drawCircle(cx, cy, radius, strokePaint);
    }
}
