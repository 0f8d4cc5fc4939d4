/*
 * Scales both fling velocities by flingScale before RecyclerView's own fling handles them.
 */
package com.jalralin.baseutils.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * A RecyclerView whose flings run at a share of their speed (half unless set), so a card list
 * moves a few cards per swipe.
 */
public class SpeedRecyclerView extends RecyclerView {
    private float flingScale = 0.5f;

    public SpeedRecyclerView(Context context) {
        super(context);
    }

    public SpeedRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SpeedRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setFlingScale(float scale) {
        flingScale = scale;
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        // Rounded after scaling, e.g. 3001 px/s at 0.5 gives Math.round(1500.5) = 1501; a velocity
        // scaled below the minimum fling speed makes super.fling return false and no fling starts.
        return super.fling(Math.round(velocityX * flingScale), Math.round(velocityY * flingScale));
    }
}
