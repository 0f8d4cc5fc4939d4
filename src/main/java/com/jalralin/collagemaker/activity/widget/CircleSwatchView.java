/*
 * Draws a round color swatch into a reusable off-screen bitmap and then copies it onto the view's
 * canvas. setFillColor and setFillDrawable choose one of two modes through usingColor. onDraw
 * branches on that flag, on the -20 sentinel color and on bordered to lay out a filled circle, a
 * centered icon, an oval drawable and an outer ring. The two Paint objects are static, so all
 * instances share them, and onDraw sets the fill color each time before it draws. Each setter
 * calls invalidate so that the next onDraw repaints the buffer from the current fields.
 */
package com.jalralin.collagemaker.activity.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.view.View;

import com.jalralin.baseutils.utils.DimensionUtils;
import com.jalralin.collagemaker.R;

public final class CircleSwatchView extends View {
    /**
     * Created by the first constructor call and shared by every instance, so its color is set
     * right before each use in onDraw.
     */
    private static Paint fillPaint;
    /**
     * Ring paint with a 3dp stroke and a fixed color, also shared by every instance.
     */
    private static Paint strokePaint;
    private boolean attached;
    /**
     * Off-screen bitmap the swatch is drawn into; onDraw rebuilds it whenever its width differs
     * from the measured width.
     */
    private Bitmap buffer;
    private Canvas bufferCanvas;
    private int fillColor = Color.GRAY;
    private Drawable fillDrawable;
    private Drawable icon;
    /**
     * Position number kept for callers; onDraw does not read it.
     */
    private int index;
    private boolean bordered;
    /**
     * Circle size in pixels, 24dp by default; it is independent of the measured size, which only
     * sets where the circle is centered.
     */
    private int diameter = DimensionUtils.dpToPx(this.getContext(), 24.0f);
    private boolean usingColor = false;
    /**
     * Small 1dp nudge that shifts the icon down and adjusts the bordered fill radius and the
     * drawable's bottom bound.
     */
    private int iconOffset = DimensionUtils.dpToPx(this.getContext(), 1.0f);

    public CircleSwatchView(Context context) {
        super(context);
        if (fillPaint == null) {
            fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            strokePaint.setStrokeWidth(DimensionUtils.dpToPx(this.getContext(), 3.0f));
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setColor(Color.parseColor("#487BF9"));
        }
        try {
            // The first buffer is sized to the default diameter. A failed allocation is swallowed
            // and leaves buffer null, and onDraw then tries again at the measured size.
            this.buffer = Bitmap.createBitmap(this.diameter, this.diameter, Bitmap.Config.ARGB_4444);
            this.bufferCanvas = new Canvas(this.buffer);
        } catch (Throwable throwable) {
        }
    }

    public final int getIndex() {
        return this.index;
    }

    public final void setIndex(int index) {
        this.index = index;
    }

    public final void setDiameter(int diameter) {
        if (this.diameter != diameter) {
            this.diameter = diameter;
            this.invalidate();
        }
    }

    public final void setFillColor(int color) {
        this.usingColor = true;
        this.fillColor = color;
        // -20 marks the "no color" swatch
        if (this.fillColor == -20) {
            // The icon is loaded only for the sentinel. It stays set if another color is chosen
            // later, but onDraw draws it only in the sentinel branch.
            this.icon = VectorDrawableCompat.create(this.getResources(), R.drawable.ic_text_none, null);
        }
        this.invalidate();
    }

    public final void setFillDrawable(Drawable drawable) {
        // Switches to drawable mode; fillColor and icon are left as they are and are ignored until
        // setFillColor is called again.
        this.usingColor = false;
        this.fillDrawable = drawable;
        this.invalidate();
    }

    @Override
    protected final void onAttachedToWindow() {
        super.onAttachedToWindow();
        this.attached = true;
    }

    @Override
    protected final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        this.attached = false;
    }

    public final void setBordered(boolean bordered) {
        if (bordered != this.bordered) {
            this.bordered = bordered;
            this.invalidate();
        }
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        int offset = 0;

        // On a size mismatch the old bitmap is recycled before an ARGB_8888 one is made at the
        // measured size. If that allocation throws, buffer stays null and nothing is drawn on this
        // pass.
        if (this.buffer == null || this.buffer.getWidth() != this.getMeasuredWidth()) {
            if (this.buffer != null) {
                this.buffer.recycle();
                this.buffer = null;
            }
            try {
                this.buffer = Bitmap.createBitmap(this.getMeasuredWidth(), this.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
                this.bufferCanvas = new Canvas(this.buffer);
            } catch (Throwable throwable) {
            }
        }
        if (this.buffer != null) {

            // Clearing is needed because the bitmap is reused across draws and would otherwise
            // keep the previous frame.
            this.buffer.eraseColor(Color.TRANSPARENT);
            if (this.usingColor) {
                //setFillColor
                if (this.fillColor == -20) {
                    CircleSwatchView.fillPaint.setColor(Color.WHITE);
                    //Draw circle white
                    this.bufferCanvas.drawCircle(this.getMeasuredWidth() / 2,
                            this.getMeasuredHeight() / 2, this.diameter / 2,
                            CircleSwatchView.fillPaint);
                    //Draw icon
                    if (this.icon != null) {
                        int centerX = this.getMeasuredWidth() / 2;
                        int centerY = this.getMeasuredHeight() / 2;
                        int iconHeight = this.icon.getIntrinsicHeight();
                        int iconWidth = this.icon.getIntrinsicWidth();
                        // Centers the icon at its intrinsic size and shifts it down by iconOffset.
                        // For example, a 24x24 view with a 12x12 icon and a 1px offset gets bounds
                        // 6,7,18,19.
                        this.icon.setBounds(centerX - iconWidth / 2,
                                centerY - iconHeight / 2 + this.iconOffset,
                                centerX + iconWidth / 2,
                                centerY + iconHeight / 2 + this.iconOffset);
                        this.icon.draw(this.bufferCanvas);
                    }
                    //Draw border circle
                    if (this.bordered) {
                        // The radius is cut by half the stroke width so that the stroke's outer
                        // edge meets the circle's edge. With diameter 24 and stroke 3, the radius
                        // is 10.5 and the stroke covers 9 to 12.
                        this.bufferCanvas.drawCircle(this.getMeasuredWidth() / 2,
                                this.getMeasuredHeight() / 2,
                                ((float) this.diameter - CircleSwatchView.strokePaint.getStrokeWidth()) / 2.0f,
                                CircleSwatchView.strokePaint);
                    }
                } else {
                    CircleSwatchView.fillPaint.setColor(this.fillColor);
                    if (this.bordered) {
                        // A bordered color shrinks the fill to leave a gap inside the ring. With
                        // diameter 24, stroke 3 and offset 1, the fill radius is (24 - 12 + 1) / 2
                        // = 6.5, while the ring's inner edge sits at 9.
                        this.bufferCanvas.drawCircle(this.getMeasuredWidth() / 2,
                                this.getMeasuredHeight() / 2,
                                ((float) this.diameter - 4.0f * CircleSwatchView.strokePaint.getStrokeWidth() + (float) this.iconOffset) / 2.0f,
                                CircleSwatchView.fillPaint);
                        this.bufferCanvas.drawCircle(this.getMeasuredWidth() / 2,
                                this.getMeasuredHeight() / 2,
                                ((float) this.diameter - CircleSwatchView.strokePaint.getStrokeWidth()) / 2.0f,
                                CircleSwatchView.strokePaint);
                    } else {
                        this.bufferCanvas.drawCircle(this.getMeasuredWidth() / 2,
                                this.getMeasuredHeight() / 2,
                                this.diameter / 2,
                                CircleSwatchView.fillPaint);
                    }
                }
            } else {
                //setFillDrawable
                CircleSwatchView.fillPaint.setColor(Color.TRANSPARENT);
                // Paints a transparent circle, which leaves the cleared buffer as it is, before
                // the drawable is drawn.
                this.bufferCanvas.drawCircle(this.getMeasuredWidth() / 2,
                        this.getMeasuredHeight() / 2,
                        this.diameter / 2,
                        CircleSwatchView.fillPaint);
                // Only a GradientDrawable is drawn, since its shape is forced to OVAL below; any
                // other drawable leaves the swatch empty.
                if (this.fillDrawable != null && this.fillDrawable instanceof GradientDrawable) {

                    int centerX = this.getMeasuredWidth() / 2;
                    int halfHeight = this.getMeasuredHeight() / 2;
                    // The stroke width, truncated to an int and used twice on each side as the
                    // inset.
                    int stroke = this.bordered ? (int) CircleSwatchView.strokePaint.getStrokeWidth() : 0;

                    // The bounds are a square of the view's height around the center, inset by
                    // twice the stroke when bordered. The bottom also loses offset (0) when
                    // bordered and iconOffset otherwise. For a 24x24 view with stroke 3, bordered
                    // gives 6,6,18,18 and unbordered gives 0,0,24,23.
                    this.fillDrawable.setBounds(centerX - halfHeight + stroke * 2,
                            stroke * 2,
                            centerX + halfHeight - stroke * 2,
                            halfHeight * 2 - stroke * 2 - (this.bordered ? offset : this.iconOffset));
                    ((GradientDrawable) this.fillDrawable).setShape(GradientDrawable.OVAL);
                    this.fillDrawable.draw(this.bufferCanvas);
                    if (this.bordered) {
                        this.bufferCanvas.drawCircle(this.getMeasuredWidth() / 2,
                                this.getMeasuredHeight() / 2,
                                ((float) this.diameter - CircleSwatchView.strokePaint.getStrokeWidth()) / 2.0f,
                                CircleSwatchView.strokePaint);

                    }
                }
            }
            // The buffer is copied at the origin with no paint, and the width check above keeps
            // its size in step with the view.
            canvas.drawBitmap(this.buffer, 0.0f, 0.0f, null);
        }
    }
}
