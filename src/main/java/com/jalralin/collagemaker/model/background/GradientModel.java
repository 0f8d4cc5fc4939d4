/*
 * Unchanging pair of a GradientDrawable orientation and a colour array. The catalog reads it to
 * render swatches, and BackgroundHelper reads it to draw the background.
 */
package com.jalralin.collagemaker.model.background;

import android.graphics.drawable.GradientDrawable;

/**
 * One gradient background: its direction and its colours (at least two, start to end).
 */
public final class GradientModel {
    private final GradientDrawable.Orientation orientation;
    private final int[] colors;

    public GradientModel(GradientDrawable.Orientation orientation, int[] colors) {
        this.orientation = orientation;
        this.colors = colors;
    }

    public GradientDrawable.Orientation getOrientation() {
        return orientation;
    }

    public int[] getColors() {
        // Returns a copy, so callers cannot change the stored colours. The constructor keeps the
        // array it was given.
        return colors.clone();
    }
}
