/*
 * Draws one batch card by asking the shared GlItemManager for the item at this view's index and
 * letting that item paint itself at the view's size. The drawable the view holds is passed to the
 * item as the photo only while the card's border item carries no bitmap of its own; otherwise the
 * item is given null. setItemIndex invalidates, so the next frame looks the item up again. A
 * translucent padlock is painted last, on top of the card, for locked pattern backgrounds.
 */
package com.jalralin.collagemaker.photoproc.glitems;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * Shows one batch card: the image item at {@link #setItemIndex(int)} with its background and its
 * photo. The loader sets the filtered photo as this view's drawable; the card is drawn from the
 * item, with that drawable as the photo until the border item holds its own. A locked store
 * background gets a lock badge.
 */
public class GlItemView extends AppCompatImageView {
    /**
     * Stays -1 until setItemIndex is called; onDraw looks this index up on every frame, so the
     * view keeps no item reference of its own.
     */
    private int itemIndex = -1;
    /**
     * Reused across frames; drawLockBadge switches it between fill and stroke, so every drawing
     * step sets the style before using it.
     */
    private final Paint badgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public GlItemView(Context context) {
        super(context);
    }

    public GlItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GlItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setItemIndex(int itemIndex) {
        this.itemIndex = itemIndex;
        invalidate();
    }

    public int getItemIndex() {
        return itemIndex;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        GlItem item = GlItemManager.getInstance().getImageItem(itemIndex);
        // With no item at this index the view falls back to ImageView's own drawing of its
        // drawable.
        if (item == null) {
            super.onDraw(canvas);
            return;
        }
        Bitmap photo = null;
        GlBorderItem border = item.getBorderItem();
        if (border == null || border.getBitmap() == null) {
            Drawable d = getDrawable();
            if (d instanceof BitmapDrawable) {
                Bitmap b = ((BitmapDrawable) d).getBitmap();
                // A recycled bitmap cannot be drawn, so the item gets null instead.
                if (b != null && !b.isRecycled()) {
                    photo = b;
                }
            }
        }
        // The item draws at the view's full current size; photo stays null when the border has its
        // own bitmap or the drawable is not a live bitmap.
        item.draw(canvas, getWidth(), getHeight(), photo);
        // store backgrounds are patterns: the badge marks a locked pattern pack on the card
        if (item.isBgLocked() && item.getBgMode() == 16) {
            // Drawn after the card so it sits on top of it.
            drawLockBadge(canvas);
        }
    }

    private void drawLockBadge(Canvas canvas) {
        // Sizes are dp times density: with density 2 on a 300 px wide view, size is 48, left is
        // 300 − 48 − 16 = 236 and top is 16, so the badge sits 8 dp in from the top right corner.
        float d = getResources().getDisplayMetrics().density;
        float size = 24 * d;
        float left = getWidth() - size - 8 * d;
        float top = 8 * d;
        badgePaint.setStyle(Paint.Style.FILL);
        badgePaint.setColor(0xCC000000);
        canvas.drawCircle(left + size / 2, top + size / 2, size / 2, badgePaint);
        // padlock: shackle and body
        badgePaint.setColor(Color.WHITE);
        badgePaint.setStyle(Paint.Style.STROKE);
        badgePaint.setStrokeWidth(2 * d);
        // The arc starts at 180 degrees (left) and sweeps 180 degrees clockwise over the top,
        // giving the shackle's upper half ring across the middle 36% of the badge.
        canvas.drawArc(new RectF(left + size * 0.32f, top + size * 0.2f, left + size * 0.68f,
                top + size * 0.58f), 180, 180, false, badgePaint);
        badgePaint.setStyle(Paint.Style.FILL);
        // The filled body overlaps the lower ends of the shackle, from 45% to 80% of the badge
        // height.
        canvas.drawRect(left + size * 0.27f, top + size * 0.45f, left + size * 0.73f,
                top + size * 0.8f, badgePaint);
    }
}
