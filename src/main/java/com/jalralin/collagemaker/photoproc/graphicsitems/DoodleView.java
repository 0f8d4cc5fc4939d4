/*
 * Routes touches on a transparent overlay to either the doodle item or the selected tattoo,
 * according to a drawing mode held statically so it can be set before or after the view is
 * attached. The attached instance is tracked through a weak reference: setting the mode shows or
 * hides it, and attaching reapplies the current mode. At each touch down the view measures where
 * item_view sits and how much it is scaled; every point of the gesture is then shifted and divided
 * into item_view's unscaled coordinates and passed to the target item's start, move and end calls.
 * Every handled event asks GraphicsItemHelper to redraw.
 */
package com.jalralin.collagemaker.photoproc.graphicsitems;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.jalralin.collagemaker.R;

import java.lang.ref.WeakReference;

/**
 * The touch layer over the editor canvas (activity_edit's doodleview, laid over item_view). It
 * shows only while a drawing mode is on: MODE_DOODLE sends finger strokes to the doodle layer
 * (GraphicsItem), MODE_TATTOO_ERASER rubs out the selected tattoo (BodyItem) with its eraser size.
 * Touches are turned into item_view coordinates, and the canvas is redrawn as the finger moves.
 * The items draw themselves in item_view; this view draws nothing.
 */
public class DoodleView extends View {
    public static final int MODE_NONE = 0;
    public static final int MODE_DOODLE = 1;
    public static final int MODE_TATTOO_ERASER = 2;

    private static int sMode = MODE_NONE;
    /**
     * Weak, so the static field does not keep a closed screen's view alive; it points to the most
     * recently attached instance.
     */
    private static WeakReference<DoodleView> sAttached = new WeakReference<>(null);

    private final int[] mLocation = new int[2];
    private final int[] mCanvasLocation = new int[2];
    private float mOffsetX;
    private float mOffsetY;
    private float mScale = 1F;
    /**
     * True from the down to the up or cancel of a gesture the item accepted; moves without a
     * preceding down are ignored.
     */
    private boolean mTracking;

    public DoodleView(Context context) {
        this(context, null);
    }

    public DoodleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DoodleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Turns a drawing mode on (and the layer visible), or off with MODE_NONE. */
    public static void setDrawMode(int mode) {
        sMode = mode;
        DoodleView view = sAttached.get();
        if (view != null) {
            // With no view attached, the mode is only stored and gets applied on attach.
            view.applyMode();
        }
    }

    public static int getDrawMode() {
        return sMode;
    }

    /** Redraws the editor canvas (the view showing the items) after a change to an item. */
    public static void refreshCanvas() {
        GraphicsItemHelper.getInstance().refresh();
    }

    private void applyMode() {
        // GONE while off, so the overlay takes no touches and they reach the views beneath.
        setVisibility(sMode == MODE_NONE ? GONE : VISIBLE);
    }

    private View findCanvasView() {
        return getRootView() == null ? null : getRootView().findViewById(R.id.item_view);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        sAttached = new WeakReference<>(this);
        applyMode();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cleared only when this instance is the one held, so a newer view that attached first
        // keeps its reference.
        if (sAttached.get() == this) {
            sAttached = new WeakReference<>(null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (sMode == MODE_NONE) {
            // Not consuming the event lets it fall through to other views.
            return false;
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // Measured only on down, so the mapping stays fixed for the whole gesture even if
            // item_view moves in the meantime.
            updateOffset();
        }
        // With the overlay at screen y 200 and item_view at y 150 under scale 0.8, a touch at y
        // 100 becomes (100 + 50) / 0.8 = 187.5 in item_view.
        float x = (event.getX() + mOffsetX) / mScale;
        float y = (event.getY() + mOffsetY) / mScale;
        boolean handled = sMode == MODE_DOODLE ? doodle(action, x, y) : erase(action, x, y);
        if (handled) {
            refreshCanvas();
        }
        // While a gesture is tracked the view keeps consuming its events even when one step is not
        // handled.
        return handled || mTracking;
    }

    /**
     * The shift and scale from this view's coordinates to item_view's (a panel may shrink and move
     * item_view to fit it above the panel).
     */
    private void updateOffset() {
        View canvasView = findCanvasView();
        mOffsetX = 0F;
        mOffsetY = 0F;
        mScale = 1F;
        if (canvasView != null) {
            // Only the X scale is read and used for both axes; a zero or negative value counts as
            // 1.
            mScale = canvasView.getScaleX() > 0F ? canvasView.getScaleX() : 1F;
            getLocationOnScreen(mLocation);
            canvasView.getLocationOnScreen(mCanvasLocation);
            // Screen locations include view transforms, so the difference is the on-screen
            // distance between the two top-left corners.
            mOffsetX = mLocation[0] - mCanvasLocation[0];
            mOffsetY = mLocation[1] - mCanvasLocation[1];
        }
    }

    private boolean doodle(int action, float x, float y) {
        GraphicsItem item = GraphicsItemHelper2.getDoodleItem();
        if (item == null) {
            // With no doodle item nothing is handled, and the touch is consumed only if a gesture
            // is already being tracked.
            return false;
        }
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                item.startStroke(x, y);
                mTracking = true;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mTracking) {
                    item.moveStroke(x, y);
                }
                return mTracking;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mTracking) {
                    item.endStroke();
                    // Only a stroke that was started marks the editor dirty.
                    GraphicsItemHelper2.setDirty(true);
                }
                mTracking = false;
                // Up and cancel return true even when nothing was tracked, which still triggers a
                // redraw.
                return true;
            default:
                return mTracking;
        }
    }

    private boolean erase(int action, float x, float y) {
        BodyItem item = GraphicsItemHelper2.getSelectedBodyItem();
        // Erasing needs both a selected tattoo and its eraser switched on; otherwise the touch is
        // ignored.
        if (item == null || !item.isEraserEnabled()) {
            return false;
        }
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Eraser size goes from dp to screen pixels to item_view pixels: 30 dp at density
                // 3 under scale 0.75 gives 30 · 3 / 0.75 = 120.
                float widthPx = item.getEraserSize() * getResources().getDisplayMetrics().density / mScale;
                item.startErase(x, y, widthPx);
                mTracking = true;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mTracking) {
                    item.moveErase(x, y);
                }
                return mTracking;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mTracking) {
                    item.endErase();
                    GraphicsItemHelper2.setDirty(true);
                }
                mTracking = false;
                return true;
            default:
                return mTracking;
        }
    }
}
