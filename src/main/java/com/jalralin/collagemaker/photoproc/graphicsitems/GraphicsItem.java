/*
 * Records freehand strokes as paths, each carrying the colour, width and eraser mode in force when
 * it began, and replays them all into one offscreen layer on draw. For each touch, startStroke,
 * moveStroke and endStroke must come in that order. undo and redo move whole strokes between the
 * stroke list and a redo stack; a new stroke, prepare() or restorePrepared() empties that stack.
 * The item spans the whole view for its bounds but never claims a touch, so it does not compete
 * with other items for selection.
 */
package com.jalralin.collagemaker.photoproc.graphicsitems;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

/**
 * The doodle item: freehand strokes over the collage, in view coordinates, each with its colour
 * and width (an eraser stroke clears what lies under it). prepare() marks the strokes kept so far,
 * so a cancelled doodle session can drop the ones drawn after it.
 */
public class GraphicsItem extends GraphicItem {
    /**
     * Settings are captured per stroke at its start, so later colour or width changes never
     * repaint strokes already drawn.
     */
    private static final class Stroke {
        final Path path = new Path();
        final int color;
        final float width;
        final boolean eraser;

        Stroke(int color, float width, boolean eraser) {
            this.color = color;
            this.width = width;
            this.eraser = eraser;
        }
    }

    private final List<Stroke> mStrokes = new ArrayList<>();
    private final List<Stroke> mRedo = new ArrayList<>();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mColor = Color.RED;
    private float mStrokeWidth = 8f;
    private boolean mEraser;
    /**
     * Strokes are only removed from the end, so the first mPreparedCount entries are the ones
     * restorePrepared keeps.
     */
    private int mPreparedCount;
    /**
     * Receives moveStroke points; it is null between touches, so a move without a start is
     * ignored.
     */
    private Stroke mCurrent;

    /**
     * Sets the drawing paint up; the item covers the whole canvas (mWidth × mHeight).
     */
    public void init() {
        // Round joins and caps keep the corners and ends of thick strokes smooth; init also wipes
        // every stroke, so calling it mid-session loses the doodle.
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mStrokes.clear();
        mRedo.clear();
        mPreparedCount = 0;
    }

    /**
     * Marks the strokes kept so far (start of a doodle session).
     */
    public void prepare() {
        mPreparedCount = mStrokes.size();
        mRedo.clear();
    }

    /**
     * Drops the strokes drawn since prepare().
     */
    public void restorePrepared() {
        // With 3 strokes prepared and 5 present, two are popped from the end and the first three
        // stay.
        while (mStrokes.size() > mPreparedCount) {
            mStrokes.remove(mStrokes.size() - 1);
        }
        mRedo.clear();
    }

    public int getColor() {
        return mColor;
    }

    public void setColor(int color) {
        mColor = color;
    }

    public float getStrokeWidth() {
        return mStrokeWidth;
    }

    public void setStrokeWidth(float width) {
        mStrokeWidth = width;
    }

    public void setEraser(boolean eraser) {
        mEraser = eraser;
    }

    public boolean isEraser() {
        return mEraser;
    }

    public void startStroke(float x, float y) {
        mCurrent = new Stroke(mColor, mStrokeWidth, mEraser);
        mCurrent.path.moveTo(x, y);
        // The stroke joins the list at touch-down, so it is drawn while it is still being
        // extended.
        mStrokes.add(mCurrent);
        mRedo.clear();
    }

    public void moveStroke(float x, float y) {
        if (mCurrent != null) {
            mCurrent.path.lineTo(x, y);
        }
    }

    public void endStroke() {
        mCurrent = null;
        // Only a finished stroke marks the item changed; undo and redo leave mDirty alone.
        mDirty = true;
    }

    /**
     * Strokes from before prepare() also count, so undo can reach past the session mark.
     */
    public boolean canUndo() {
        return mStrokes.size() > 0;
    }

    public boolean canRedo() {
        return !mRedo.isEmpty();
    }

    public void undo() {
        if (!mStrokes.isEmpty()) {
            mRedo.add(mStrokes.remove(mStrokes.size() - 1));
        }
    }

    public void redo() {
        if (!mRedo.isEmpty()) {
            mStrokes.add(mRedo.remove(mRedo.size() - 1));
        }
    }

    public boolean hasStrokes() {
        return !mStrokes.isEmpty();
    }

    @Override
    public RectF getBounds() {
        return new RectF(0, 0, mWidth, mHeight);
    }

    @Override
    public boolean contains(float x, float y) {
        return false;
    }

    @Override
    public void draw(Canvas canvas) {
        if (mStrokes.isEmpty()) {
            return;
        }
        // Every stroke goes into one offscreen layer, so an eraser's CLEAR removes only earlier
        // doodle pixels in that layer and not the photos beneath; the layer is composited onto the
        // canvas at restoreToCount.
        int layer = canvas.saveLayer(null, null);
        for (Stroke stroke : mStrokes) {
            mPaint.setStrokeWidth(stroke.width);
            if (stroke.eraser) {
                // The colour is left untouched for an eraser stroke, since CLEAR ignores it.
                mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            } else {
                mPaint.setXfermode(null);
                mPaint.setColor(stroke.color);
            }
            canvas.drawPath(stroke.path, mPaint);
        }
        // Clears CLEAR from the shared paint once all strokes are drawn.
        mPaint.setXfermode(null);
        canvas.restoreToCount(layer);
    }
}
