/*
 * Draws a faint full circle as the track, with a round-capped white arc over it taken from either
 * progress or spinAngle. In indeterminate mode, the default, a ValueAnimator turns spinAngle from
 * 0 to 360 once a second, repeating, while the view is attached. Attaching the view starts the
 * spin and detaching stops it. The setters only update state and invalidate, and onDraw derives
 * the arc from that state on every frame.
 */
package com.jalralin.collagemaker.activity.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * A ring that fills clockwise from the top with the progress (0..100); indeterminate, a quarter
 * arc spins round it instead.
 */
public class CircularProgressView extends View {
    private static final int MAX = 100;
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ring = new RectF();
    private boolean indeterminate = true;
    private int progress;
    private float spinAngle;
    private ValueAnimator spinner;

    public CircularProgressView(Context context) {
        this(context, null);
    }

    public CircularProgressView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircularProgressView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // A 3 dp stroke, which is 6 px at density 2.
        float stroke = 3 * context.getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(stroke);
        // Alpha 64 out of 255, so the track is about a quarter opaque.
        trackPaint.setColor(Color.argb(64, 255, 255, 255));
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(stroke);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(Color.WHITE);
    }

    public boolean isIndeterminate() {
        return indeterminate;
    }

    public void setIndeterminate(boolean indeterminate) {
        this.indeterminate = indeterminate;
        if (indeterminate) {
            startSpinning();
        } else {
            stopAnimation();
        }
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        // Clamped to 0..100: 150 draws a full ring and -5 an empty one.
        this.progress = Math.max(0, Math.min(MAX, progress));
        invalidate();
    }

    /**
     * Starts over: progress 0, and the spin restarts when indeterminate.
     */
    public void resetAnimation() {
        progress = 0;
        spinAngle = 0;
        // Stopping first makes startSpinning build a fresh animator, so the spin restarts from
        // angle 0 instead of continuing.
        stopAnimation();
        if (indeterminate) {
            startSpinning();
        }
        invalidate();
    }

    /**
     * Stops the spin; the ring stays as it is drawn.
     */
    public void stopAnimation() {
        if (spinner != null) {
            spinner.cancel();
            spinner = null;
        }
    }

    private void startSpinning() {
        // Never stacks a second animator and never starts while detached; in that case
        // onAttachedToWindow starts it later.
        if (spinner != null || !ViewCompat.isAttachedToWindow(this)) {
            return;
        }
        spinner = ValueAnimator.ofFloat(0f, 360f);
        spinner.setDuration(1000L);
        spinner.setRepeatCount(ValueAnimator.INFINITE);
        spinner.setInterpolator(new LinearInterpolator());
        spinner.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                spinAngle = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        spinner.start();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (indeterminate) {
            startSpinning();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAnimation();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Half the stroke plus 1 px keeps the stroke inside the view: with a 6 px stroke the oval
        // is inset 4 px on each side.
        float inset = progressPaint.getStrokeWidth() / 2 + 1;
        ring.set(getPaddingLeft() + inset, getPaddingTop() + inset,
                getWidth() - getPaddingRight() - inset, getHeight() - getPaddingBottom() - inset);
        canvas.drawOval(ring, trackPaint);
        if (indeterminate) {
            // Android measures arc angles in degrees clockwise from 3 o'clock, so subtracting 90
            // starts at 12 o'clock, and the quarter arc follows spinAngle round the ring.
            canvas.drawArc(ring, spinAngle - 90, 90, false, progressPaint);
        } else {
            // The sweep is progress's share of 360: 25 gives 90 degrees, ending at 3 o'clock.
            canvas.drawArc(ring, -90, 360f * progress / MAX, false, progressPaint);
        }
    }
}
