/*
 * Draws the image as usual and, while the border is on, a 2 dp stroked rectangle along the view's
 * edges on top of it.
 */
package com.jalralin.collagemaker.activity.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.jalralin.baseutils.utils.DimensionUtils;

/**
 * An image view that can draw a coloured frame around its image (the selected pattern).
 */
public class ImageBorderView extends AppCompatImageView {
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean borderVisible;

    public ImageBorderView(Context context) {
        this(context, null);
    }

    public ImageBorderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(DimensionUtils.dpToPx(context, 2));
        borderPaint.setColor(0xFF487BF9);
    }

    public void setBorderVisible(boolean visible) {
        // Redraws only when the flag actually changes.
        if (borderVisible != visible) {
            borderVisible = visible;
            invalidate();
        }
    }

    public boolean isBorderVisible() {
        return borderVisible;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (borderVisible) {
            // The stroke is centred on its path, so insetting by half its width keeps the whole
            // frame inside the view instead of half of it clipped, e.g. a 1 px inset for a 2 px
            // stroke.
            float half = borderPaint.getStrokeWidth() / 2f;
            canvas.drawRect(half, half, getWidth() - half, getHeight() - half, borderPaint);
        }
    }
}
