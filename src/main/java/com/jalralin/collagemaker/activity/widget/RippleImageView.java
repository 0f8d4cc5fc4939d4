/*
 * An image view that paints an extra foreground drawable, such as a ripple, over its image. The
 * drawable comes from the foreground XML attribute or from setForeground or setForegroundResource.
 * setForeground wires up its callback, state, visibility and bounds, and the overrides below keep
 * its bounds, state, hotspot and redraws in step with the view. onDraw draws it after the image so
 * that it sits on top.
 */
package com.jalralin.collagemaker.activity.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.jalralin.collagemaker.R;

public class RippleImageView extends AppCompatImageView {
    private Drawable foreground;
    private int foregroundResId;

    public RippleImageView(Context context) {
        this(context, null);
    }

    public RippleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RippleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.foreground = null;
        Drawable rippleForegroundDrawable = null;
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RippleImageView);
            if (typedArray != null) {
                rippleForegroundDrawable = typedArray.getDrawable(R.styleable.RippleImageView_foreground);
                typedArray.recycle();
            }
        }
        // Even a null drawable goes through setForeground, which also resets foregroundResId.
        this.setForeground(rippleForegroundDrawable);
    }

    public final void setForegroundResource(int resId) {
        // A zero id always passes and clears the foreground. A non-zero id equal to the current
        // one is skipped so the drawable is not reloaded. The Context form of getDrawable is used
        // from API 21, and the Resources form before that.
        if (resId == 0 || resId != this.foregroundResId) {
            this.setForeground(resId != 0 ? (Build.VERSION.SDK_INT >= 21 ? this.getContext().getDrawable(resId) : this.getContext().getResources().getDrawable(resId)) : null);
            // Must come after setForeground, which resets foregroundResId to 0.
            this.foregroundResId = resId;
            this.invalidate();
        }
    }

    @Override
    public void setForeground(Drawable drawable) {
        if (this.foreground != null) {
            // Detaching the old drawable's callback and unscheduling it stops its animation from
            // invalidating this view once it has been replaced.
            this.foreground.setCallback(null);
            this.unscheduleDrawable(this.foreground);
        }
        if (drawable != null) {
            drawable.setCallback(this);
            if (drawable.isStateful()) {
                drawable.setState(this.getDrawableState());
            }
            // The drawable is visible only while the view is.
            drawable.setVisible(this.getVisibility() == VISIBLE, false);
            // Uses the current size, which is 0 by 0 before layout; onSizeChanged resets the
            // bounds once the view is sized.
            drawable.setBounds(0, 0, this.getWidth(), this.getHeight());
        }
        // A drawable set directly has no known resource id, so a later setForegroundResource with
        // any non-zero id reloads it.
        this.foregroundResId = 0;
        this.foreground = drawable;
    }

    @Override
    public void invalidateDrawable(Drawable drawable) {
        // Redraws the whole view for frames of the foreground; every other drawable goes through
        // the superclass's handling.
        if (drawable == this.foreground) {
            this.invalidate();
        } else {
            super.invalidateDrawable(drawable);
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        int[] state = this.getDrawableState();
        if (this.foreground != null) {
            // Pressed and focused states reach the foreground here, and that is what drives a
            // state-based ripple.
            this.foreground.setState(state);
            this.invalidate();
        }
    }

    @Override
    public void drawableHotspotChanged(float x, float y) {
        // Hotspots exist only from API 21; on older versions the whole call, including the
        // superclass call, is skipped.
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            super.drawableHotspotChanged(x, y);
            if (this.foreground != null) {
                this.foreground.setHotspot(x, y);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (this.foreground != null) {
            this.foreground.draw(canvas);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (this.foreground != null) {
            // Keeps the foreground covering the whole view as the view resizes.
            this.foreground.setBounds(0, 0, w, h);
        }
    }
}
