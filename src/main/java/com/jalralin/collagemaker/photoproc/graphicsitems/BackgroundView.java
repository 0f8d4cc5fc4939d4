/*
 * Fills its whole area with one colour, a dark grey by default; setBackdropColor replaces the
 * colour and requests a redraw.
 */
package com.jalralin.collagemaker.photoproc.graphicsitems;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

/**
 * The backdrop behind the canvas (ItemView): the editor's dark surface around the collage.
 */
public class BackgroundView extends View {
    private int mColor = Color.parseColor("#25272A");

    public BackgroundView(Context context) {
        this(context, null);
    }

    public BackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBackdropColor(int color) {
        mColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // drawColor covers the entire canvas, so anything drawn by super is painted over.
        canvas.drawColor(mColor);
    }
}
