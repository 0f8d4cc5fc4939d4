/*
 * Lays the label out as a StaticLayout exactly as wide as its widest typed line, then draws it
 * inset by a padding of a quarter of the text size, optionally over a rounded box and with a snap
 * effect. Setters that change glyph shapes or measurements (text, typeface, size, snap style,
 * alignment) rebuild the layout at once. Colour, opacity and background setters only take effect
 * at the next draw. getBounds and draw both go through layout(), which builds the layout on first
 * use, so hit bounds and drawing use the same size. When no size is set, the default size is taken
 * from mWidth at layout time.
 */
package com.jalralin.collagemaker.photoproc.graphicsitems;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

/**
 * A text label on the canvas: its text, typeface (and the font file it came from), colour,
 * opacity, alignment, an optional rounded background and a "snap" effect (shadow, outline or
 * glow). Lines break only at the newlines the user types. The text block's top-left corner sits
 * at (mLeft, mTop) before mMatrix; without an explicit position initText centres it.
 */
public class TextItem extends GraphicItem {

    /**
     * These values go into mSnapStyle; any other value reaches the default branch of draw and
     * gives plain text.
     */
    public static final int SNAP_NONE = 0;
    public static final int SNAP_SHADOW = 1;
    public static final int SNAP_OUTLINE = 2;
    public static final int SNAP_GLOW = 3;

    private String mText = "";
    private String mFontPath;
    private Typeface mTypeface = Typeface.DEFAULT;
    private int mTextColor = Color.WHITE;
    private int mTextAlpha = 255;
    /**
     * Stays 0 until set, and 0 selects the default size in effectiveTextSize.
     */
    private float mTextSize;
    private Layout.Alignment mAlignment = Layout.Alignment.ALIGN_CENTER;
    private int mLineCount = 1;
    private int mBackgroundColor = Color.TRANSPARENT;
    private int mBackgroundAlpha = 255;
    private int mSnapStyle = SNAP_NONE;
    /**
     * Set by setLeft or setTop and never cleared, so initText centres only labels that were never
     * positioned.
     */
    private boolean mPositioned;

    private final TextPaint mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint mStrokePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private StaticLayout mLayout;

    @Override
    public void setLeft(int left) {
        super.setLeft(left);
        mPositioned = true;
    }

    @Override
    public void setTop(int top) {
        super.setTop(top);
        mPositioned = true;
    }

    public String getText() {
        return mText;
    }

    public void setText(String text) {
        // Null becomes empty, so refreshLayout can call isEmpty without a null check.
        mText = text == null ? "" : text;
        refreshLayout();
    }

    public String getFontPath() {
        return mFontPath;
    }

    public void setFontPath(String fontPath) {
        mFontPath = fontPath;
    }

    public Typeface getTypeface() {
        return mTypeface;
    }

    public void setTypeface(Typeface typeface) {
        mTypeface = typeface == null ? Typeface.DEFAULT : typeface;
        refreshLayout();
    }

    public int getTextColor() {
        return mTextColor;
    }

    public void setTextColor(int color) {
        // No relayout is needed because colour does not change glyph measurements; draw reads it
        // each time.
        mTextColor = color;
    }

    /** Text opacity 0..255. */
    public int getTextAlpha() {
        return mTextAlpha;
    }

    public void setTextAlpha(int alpha) {
        // Clamped to 0..255, so the alpha products in draw stay in range.
        mTextAlpha = Math.max(0, Math.min(255, alpha));
    }

    public float getTextSize() {
        return mTextSize;
    }

    /** Text size in canvas pixels; 0 or less means the default (a twelfth of the canvas width). */
    public void setTextSize(float textSize) {
        mTextSize = textSize;
        refreshLayout();
    }

    public int getBackgroundColor() {
        return mBackgroundColor;
    }

    /** Colour of the rounded box behind the text; transparent for none. */
    public void setBackgroundColor(int color) {
        mBackgroundColor = color;
    }

    public int getBackgroundAlpha() {
        return mBackgroundAlpha;
    }

    public void setBackgroundAlpha(int alpha) {
        mBackgroundAlpha = Math.max(0, Math.min(255, alpha));
    }

    public int getSnapStyle() {
        return mSnapStyle;
    }

    /** One of SNAP_NONE, SNAP_SHADOW, SNAP_OUTLINE, SNAP_GLOW. */
    public void setSnapStyle(int snapStyle) {
        mSnapStyle = snapStyle;
        refreshLayout();
    }

    public Layout.Alignment getAlignment() {
        return mAlignment;
    }

    public void setAlignment(Layout.Alignment alignment) {
        mAlignment = alignment == null ? Layout.Alignment.ALIGN_CENTER : alignment;
        refreshLayout();
    }

    /** The number of lines of the laid-out text. */
    public int getLineCount() {
        return mLineCount;
    }

    /** The line count until the text is laid out again. */
    public void setLineCount(int lineCount) {
        // Overwritten by the next refreshLayout with the real count.
        mLineCount = lineCount;
    }

    private float effectiveTextSize() {
        if (mTextSize > 0) {
            return mTextSize;
        }
        // A 1080-wide canvas gives 90 pixels; before the canvas width is known, 48 is used.
        return mWidth > 0 ? mWidth / 12F : 48F;
    }

    private float padding() {
        // At size 90 the padding is 22.5, used both as the inset and as the corner radius of the
        // background.
        return effectiveTextSize() / 4F;
    }

    /** Lays the text out again after a change of text, typeface, size or alignment. */
    public void refreshLayout() {
        mTextPaint.setTypeface(mTypeface);
        mTextPaint.setTextSize(effectiveTextSize());
        mStrokePaint.setTypeface(mTypeface);
        mStrokePaint.setTextSize(effectiveTextSize());
        mStrokePaint.setStyle(Paint.Style.STROKE);
        mStrokePaint.setStrokeJoin(Paint.Join.ROUND);
        // The outline width is a tenth of the size, 9 pixels at size 90.
        mStrokePaint.setStrokeWidth(effectiveTextSize() / 10F);
        // An empty text keeps the height of one line, so the item can still be selected
        String text = mText.isEmpty() ? " " : mText;
        // Starts at 1 because StaticLayout needs a positive width. Splitting with limit -1 keeps
        // trailing empty lines, and since the width is the widest line, no line wraps.
        int width = 1;
        for (String line : text.split("\n", -1)) {
            width = Math.max(width, (int) Math.ceil(mTextPaint.measureText(line)));
        }
        // A spacing multiplier of 1, no added spacing and no extra font padding make the height
        // exactly the lines' height.
        mLayout = new StaticLayout(text, mTextPaint, width, mAlignment, 1F, 0F, false);
        mLineCount = mLayout.getLineCount();
    }

    private StaticLayout layout() {
        // Builds the layout on first use, so bounds and drawing work even before any setter has
        // run.
        if (mLayout == null) {
            refreshLayout();
        }
        return mLayout;
    }

    /** Lays out a new text and centres it unless it has an explicit position. */
    public void initText() {
        refreshLayout();
        if (!mPositioned) {
            RectF bounds = getBounds();
            // Moves the bounds centre onto the canvas centre, as for stickers; this needs the
            // canvas size, which is why initText lays out first.
            mMatrix.postTranslate(mWidth / 2F - bounds.centerX(), mHeight / 2F - bounds.centerY());
        }
        mVisible = true;
    }

    /** Ends the editing of the text. */
    public void finishText() {
        refreshLayout();
        mEditing = false;
    }

    @Override
    public RectF getBounds() {
        StaticLayout layout = layout();
        float pad = padding();
        // The box is the layout plus the padding on every side, in item coordinates.
        // Matrix.mapRect turns it into the axis-aligned canvas rectangle enclosing the transformed
        // box, which is larger than the box when rotated.
        RectF rect = new RectF(mLeft, mTop, mLeft + layout.getWidth() + 2 * pad, mTop + layout.getHeight() + 2 * pad);
        mMatrix.mapRect(rect);
        return rect;
    }

    @Override
    public void draw(Canvas canvas) {
        if (!isVisible()) {
            return;
        }
        StaticLayout layout = layout();
        float pad = padding();
        float w = layout.getWidth() + 2 * pad;
        float h = layout.getHeight() + 2 * pad;
        canvas.save();
        canvas.concat(mMatrix);
        // After this translate, (0, 0) is the block's top-left corner, so the flip pivot (w / 2, h
        // / 2) is the centre of the padded box.
        canvas.translate(mLeft, mTop);
        if (isFlipHorizontal()) {
            canvas.scale(-1F, 1F, w / 2F, h / 2F);
        }
        if (Color.alpha(mBackgroundColor) > 0 && mBackgroundAlpha > 0) {
            mBackgroundPaint.setColor(mBackgroundColor);
            // The two opacities multiply; for example, a colour alpha of 255 and a background
            // alpha of 128 give 128. setAlpha must follow setColor, because setColor replaces the
            // alpha.
            mBackgroundPaint.setAlpha(Color.alpha(mBackgroundColor) * mBackgroundAlpha / 255);
            canvas.drawRoundRect(new RectF(0, 0, w, h), pad, pad, mBackgroundPaint);
        }
        // Insets the text by the padding inside the background box.
        canvas.translate(pad, pad);
        mTextPaint.setColor(mTextColor);
        mTextPaint.setAlpha(Color.alpha(mTextColor) * mTextAlpha / 255);
        // The paint is reused across draws, so a shadow or glow left from an earlier style is
        // cleared first.
        mTextPaint.clearShadowLayer();
        switch (mSnapStyle) {
            case SNAP_SHADOW:
                // At size 90 the shadow has a blur radius of 7.5 and is offset 5.625 pixels right
                // and down, in translucent black.
                mTextPaint.setShadowLayer(effectiveTextSize() / 12F, effectiveTextSize() / 16F,
                        effectiveTextSize() / 16F, Color.argb(160, 0, 0, 0));
                break;
            case SNAP_GLOW:
                mTextPaint.setShadowLayer(effectiveTextSize() / 4F, 0F, 0F, mTextColor);
                break;
            case SNAP_OUTLINE:
                // The outline is the opposite of the text's brightness
                boolean light = Color.red(mTextColor) + Color.green(mTextColor) + Color.blue(mTextColor) > 384;
                mStrokePaint.setColor(light ? Color.BLACK : Color.WHITE);
                // The outline follows the text's combined opacity, so a faded text does not keep a
                // solid outline.
                mStrokePaint.setAlpha(mTextPaint.getAlpha());
                // The stroke layout uses the same text, width and alignment so the outline lines
                // up with the fill. It is drawn first, so the fill covers the inner half of the
                // stroke.
                new StaticLayout(layout.getText(), mStrokePaint, layout.getWidth(), mAlignment, 1F, 0F, false)
                        .draw(canvas);
                break;
            default:
                break;
        }
        layout.draw(canvas);
        canvas.restore();
    }
}
