/*
 * Holds an overlay picture by its Uri, decodes it on demand into the inherited bitmap, and draws
 * it stretched into a rect set from outside, without using the base class's matrix or left/top
 * placement. load() must succeed and setRect() must give a non-empty rect before draw() shows
 * anything, and the bounds come from that rect alone.
 */
package com.jalralin.collagemaker.photoproc.graphicsitems;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;

/**
 * The overlay picture of a store template (its frame.png), drawn stretched over the collage
 * content rect above the photos.
 */
public class FrameItem extends GraphicItem {
    private Uri mUri;
    private final RectF mRect = new RectF();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    public FrameItem(Uri uri) {
        mUri = uri;
    }

    public Uri getUri() {
        return mUri;
    }

    public boolean hasUri() {
        return mUri != null;
    }

    /**
     * Decodes the overlay sampled to about width × height.
     */
    boolean load(Context context, int width, int height) {
        if (mUri == null) {
            return false;
        }
        Bitmap bitmap = BitmapLoader.decodeSampled(context, mUri, width, height, 1);
        // The old bitmap is freed only after a new one has decoded, so a failed decode keeps the
        // previous overlay drawable.
        if (bitmap != null) {
            recycle();
            mBitmap = bitmap;
        }
        return bitmap != null;
    }

    void setRect(RectF rect) {
        mRect.set(rect);
    }

    @Override
    public RectF getBounds() {
        // Returns a copy, so a caller that edits the result does not move the frame.
        return new RectF(mRect);
    }

    @Override
    public void draw(Canvas canvas) {
        // A null source rect draws the whole bitmap scaled into mRect whatever its aspect, so a
        // 100×50 picture in a 300×300 rect is stretched 3× across and 6× down.
        if (mBitmap != null && !mBitmap.isRecycled() && !mRect.isEmpty()) {
            canvas.drawBitmap(mBitmap, null, mRect, mPaint);
        }
    }
}
