/*
 * Draws a row of small filled dots with one of them in a highlight color; the count, radius and
 * both colors come from XML attributes or defaults. Each dot gets a cell three radii wide, and
 * onMeasure and onDraw both use that spacing, so the view's width follows dotCount. setDotCount
 * and setSelectedIndex change the state and request a redraw.
 */
package com.jalralin.collagemaker.activity.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.jalralin.baseutils.utils.DimensionUtils;
import com.jalralin.collagemaker.R;

public class PreviewBottomRoundView extends View {
    private Paint paint;
    private int dotColor;
    private int selectedColor;
    private int dotCount;
    private int selectedIndex;
    private float dotRadius;

    public PreviewBottomRoundView(Context context) {
        super(context);
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Placeholder count; readAttributes replaces it with the XML value or 3.
        this.dotCount = 1;
        this.selectedIndex = 0;
        this.readAttributes(null, 0);
    }

    public PreviewBottomRoundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.dotCount = 1;
        this.selectedIndex = 0;
        this.readAttributes(attrs, 0);
    }

    public PreviewBottomRoundView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.dotCount = 1;
        this.selectedIndex = 0;
        this.readAttributes(attrs, defStyleAttr);
    }

    public PreviewBottomRoundView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.dotCount = 1;
        this.selectedIndex = 0;
        this.readAttributes(attrs, defStyleAttr);
    }

    private void readAttributes(AttributeSet attrs, int defStyleAttr) {
        this.paint.setStrokeWidth(1.0f);
        this.paint.setStyle(Paint.Style.FILL);
        // attrs is null when the one-argument constructor is used, and obtainStyledAttributes
        // accepts that.
        TypedArray typedArray = this.getContext().obtainStyledAttributes(attrs, R.styleable.PreviewBottomRoundView, defStyleAttr, 0);
        Resources resources = this.getResources();
        this.dotCount = typedArray.getInteger(R.styleable.PreviewBottomRoundView_previewDotCount, 3);
        this.dotRadius = typedArray.getDimension(R.styleable.PreviewBottomRoundView_previewDotSize, DimensionUtils.dpToPx(this.getContext(), 1.5f));
        this.dotColor = typedArray.getColor(R.styleable.PreviewBottomRoundView_previewDotColor, resources.getColor(R.color.grid_state_focused));
        this.selectedColor = typedArray.getColor(R.styleable.PreviewBottomRoundView_previewDotSelectedColor, resources.getColor(R.color.white_color));
        typedArray.recycle();
    }

    public final void setDotCount(int count) {
        this.dotCount = count;
        this.invalidate();
    }

    public final void setSelectedIndex(int index) {
        // An index outside 0 to dotCount - 1 leaves every dot in the normal color.
        this.selectedIndex = index;
        this.invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Replaces whatever super measured and ignores the measure specs. The width is dotCount
        // cells of three radii and the height is one cell, so radius 3px with 3 dots gives 27 by
        // 9.
        this.setMeasuredDimension((int) ((float) this.dotCount * (3.0f * this.dotRadius)), (int) (this.dotRadius * 3.0f));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (int i = 0; i < this.dotCount; ++i) {
            this.paint.setColor(i != this.selectedIndex ? this.dotColor : this.selectedColor);
            // Dot i is centered in its cell at 1.5 radii times (2i + 1), so radius 3 gives centers
            // at 4.5, 13.5 and 22.5; vertically every dot sits at the canvas's middle.
            canvas.drawCircle(3.0f * this.dotRadius / 2.0f * (float) (i * 2 + 1), canvas.getHeight() / 2, this.dotRadius, this.paint);
        }
    }
}
