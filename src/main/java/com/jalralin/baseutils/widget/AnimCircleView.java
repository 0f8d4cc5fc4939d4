/*
 * Drives one ValueAnimator from 0 to 1 every 1.2 s while the view is attached, storing the value
 * in fraction and redrawing on each update. onDraw turns fraction into the circle's radius and
 * opacity. The animator is created on attach and cancelled on detach, so a detached view spends no
 * frames on it.
 */
package com.jalralin.baseutils.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

/**
 * A pulsing circle that draws the eye to a button under it: a ring grows from the centre and
 * fades out, over and over, while the view is shown. It is clickable.
 */
public class AnimCircleView extends View {
    private static final long PERIOD = 1200L;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator animator;
    /**
     * Animation progress from 0 to 1, written on each update and read by onDraw.
     */
    private float fraction;

    public AnimCircleView(Context context) {
        this(context, null);
    }

    public AnimCircleView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AnimCircleView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        setClickable(true);
    }

    public void setCircleColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A new animator is made on each attach, so re-attaching after a detach restarts the pulse
        // from the centre.
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(PERIOD);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                fraction = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) {
            // Cancelling ends the infinite repeat, which would otherwise keep running and keep
            // this view referenced after removal.
            animator.cancel();
            animator = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The ring fits the smaller side, e.g. a 100x60 view gives a radius of up to 30.
        float maxRadius = Math.min(getWidth(), getHeight()) / 2f;
        int baseAlpha = Color.alpha(paint.getColor());
        // Opacity falls from 60% of the colour's alpha to 0 as the ring grows; at fraction 0.5
        // with alpha 255 that is round(76.5) = 77.
        paint.setAlpha(Math.round(baseAlpha * (1f - fraction) * 0.6f));
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, maxRadius * fraction, paint);
        // The colour's own alpha is restored so the next frame and setCircleColor start from it.
        paint.setAlpha(baseAlpha);
    }
}
