/*
 * Draws a snapshot of GraphicsItemHelper's item list and turns raw touches into selection, move,
 * zoom, swap and handle actions. Each event goes first to the scale detector and then to the
 * gesture detector, and only then to onTouchEvent's own switch. That switch picks mTouchTarget on
 * down, moves it or the swap overlay on move, and ends a drag-swap on up or cancel. Taps, double
 * taps and long presses arrive through GestureListener and pinches through ScaleListener, all
 * using the same findItem hit test. Selection lives in the helper singleton and the grid container
 * rather than in the view, so each change is followed by invalidate to redraw.
 */
package com.jalralin.collagemaker.photoproc.graphicsitems;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.jalralin.collagemaker.R;
import com.jalralin.collagemaker.activity.listener.OnEditLayoutListener;

import java.util.ArrayList;

/**
 * Shows the canvas items of GraphicsItemHelper (the collage first, then stickers, text, tattoos
 * and doodle) and turns touches into edits: a tap selects a photo or an item, a second tap on it
 * releases it, a double tap toggles fill/inside, a drag moves and a pinch zooms the photo under
 * the finger or the selected item, a long press on a photo starts a drag-swap, and in swap mode
 * the next tapped photo changes place with the selected one. A selected sticker, tattoo or text
 * shows handles that delete, flip or edit it. The host hears of it through OnItemActionListener.
 */
public class ItemView extends View {
    /**
     * What the host does on the view's touch events. The first item of a pair is the selection
     * before the touch, the second the item selected by it (null for none); a photo of the grid
     * is reported as the GridContainerItem whose selected image it is.
     */
    public interface OnItemActionListener {
        void onTouchDownItem(GraphicItem currentItem, GraphicItem lastItem);

        void onSingleTapItem(GraphicItem currentItem, GraphicItem lastItem);

        void onDoubleTapItem(GraphicItem item);

        void onSelectedAgainItem(GraphicItem item);

        void onClickDeleteItem(GraphicItem item);

        void onClickEditItem(GraphicItem item);

        void onClickMirrorItem(GraphicItem item);

        void onCancelEditItem();

        void onLongClickItem();

        void showCollageMenu(boolean isFromClickItem);

        void showSwapToast();

        void showDragSwapHint();

        void updateTextItem(TextItem item);

        void setAlignLinesVisible(boolean horizontalVisible, boolean verticalVisible);

        View getSwapOverlapView();

        float getEditScale();

        boolean isTattooFragmentShown();
    }

    private OnItemActionListener mListener;
    private OnEditLayoutListener mEditLayoutListener;
    /**
     * When false, onTouchEvent returns false, so the view takes no part in the gesture.
     */
    private boolean mTouchEnabled = true;
    private boolean mItemsEnabled = true;
    private final GestureDetector mGestureDetector;
    private final ScaleGestureDetector mScaleDetector;
    /**
     * Pointer position at the previous event; each move translates by the difference from it.
     */
    private float mLastX;
    private float mLastY;
    /**
     * Drag-swap state, set by a long press on a photo and cleared by cancelDragSwap after up or
     * cancel.
     */
    private boolean mSwapDragging;
    private ImageItem mSwapSource;
    /** What a drag or pinch moves: the photo under the finger, else the selected item. */
    private GraphicItem mTouchTarget;

    /** The selected sticker, tattoo or text shows handles on its corners: delete, flip, edit. */
    private static final int HANDLE_DELETE = 0;
    private static final int HANDLE_FLIP = 1;
    private static final int HANDLE_EDIT = 2;
    /**
     * Both arrays are indexed by the HANDLE_ constants, so their order must stay delete, flip,
     * edit.
     */
    private static final int[] HANDLE_COLORS = {0xFFE53935, 0xFF1E88E5, 0xFF43A047};
    private static final int[] HANDLE_LABELS = {R.string.delete, R.string.menu_flip_h, R.string.edit};
    /**
     * One paint serves the frame, the circles and the labels, so each draw step sets its own style
     * and colour first.
     */
    private final Paint mHandlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ItemView(Context context) {
        this(context, null);
    }

    public ItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mGestureDetector = new GestureDetector(context, new GestureListener());
        mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        // Registers with the helper here and again on every attach.
        GraphicsItemHelper.getInstance().attachView(this);
    }

    public void setOnItemActionListener(OnItemActionListener listener) {
        mListener = listener;
    }

    public void setOnEditLayoutListener(OnEditLayoutListener listener) {
        mEditLayoutListener = listener;
    }

    public void setTouchEnabled(boolean enabled) {
        mTouchEnabled = enabled;
    }

    /**
     * With items disabled, touches reach only the grid's photos (stickers and text are left
     * alone).
     */
    public void setItemsEnabled(boolean enabled) {
        mItemsEnabled = enabled;
    }

    public void setSwapEnabled(boolean enabled) {
        GridContainerItem grid = GraphicsItemHelper2.getGridContainerItem();
        if (grid != null) {
            grid.setSwapEnabled(enabled);
        }
    }

    /**
     * While the sticker picker is open every sticker on the canvas is editable; closing it turns
     * that off again.
     */
    public void setStickerEditing(boolean editing) {
        // Iterates over a copy of the helper's list, so changes to that list during the loop do
        // not disturb it.
        for (GraphicItem item : new ArrayList<>(GraphicsItemHelper.getInstance().items)) {
            if (GraphicsItemHelper2.isStickerItem(item)) {
                item.setEditable(editing);
            }
        }
        invalidate();
    }

    public void selectItem(GraphicItem item) {
        GraphicsItemHelper.getInstance().selectItem(item);
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        GraphicsItemHelper.getInstance().attachView(this);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        GridContainerItem grid = GraphicsItemHelper2.getGridContainerItem();
        // The grid and PhotoGridManager take only a non-zero size; the edit-layout listener is
        // told every size, zero included.
        if (grid != null && w > 0 && h > 0) {
            grid.setWidth(w);
            grid.setHeight(h);
            PhotoGridManager.setRectSize(w, h);
        }
        if (mEditLayoutListener != null) {
            mEditLayoutListener.setEditLayoutBounds(w, h);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        GraphicsItemHelper helper = GraphicsItemHelper.getInstance();
        ArrayList<GraphicItem> items;
        // The list is copied under the helper's lock and drawn outside it; list order is drawing
        // order, so later items appear on top.
        synchronized (helper) {
            items = new ArrayList<>(helper.items);
        }
        for (GraphicItem item : items) {
            if (item.isVisible()) {
                item.draw(canvas);
            }
        }
        GraphicItem selected = getHandleItem();
        if (selected != null) {
            // Handle radius of 14 dp in pixels: density 3 gives 42 px, with 21 px label text.
            float radius = getResources().getDisplayMetrics().density * 14F;
            mHandlePaint.setStyle(Paint.Style.STROKE);
            mHandlePaint.setColor(Color.WHITE);
            canvas.drawRect(selected.getBounds(), mHandlePaint);
            mHandlePaint.setTextAlign(Paint.Align.CENTER);
            mHandlePaint.setTextSize(radius / 2F);
            for (int handle = HANDLE_DELETE; handle <= HANDLE_EDIT; handle++) {
                PointF centre = getHandleCentre(selected, handle);
                if (centre != null) {
                    mHandlePaint.setStyle(Paint.Style.FILL);
                    mHandlePaint.setColor(HANDLE_COLORS[handle]);
                    canvas.drawCircle(centre.x, centre.y, radius, mHandlePaint);
                    mHandlePaint.setColor(Color.WHITE);
                    // The baseline is lowered by a fifth of the radius so the label sits near the
                    // circle's visual centre.
                    canvas.drawText(getContext().getString(HANDLE_LABELS[handle]), centre.x,
                            centre.y + radius / 5F, mHandlePaint);
                }
            }
        }
    }

    /** The selected sticker, tattoo or text, which shows the handles; null for anything else. */
    private GraphicItem getHandleItem() {
        GraphicItem item = GraphicsItemHelper2.getSelectedItem();
        // No handles when items are disabled or the selection is hidden or not removable.
        return mItemsEnabled && GraphicsItemHelper2.isRemovable(item) && item.isVisible() ? item : null;
    }

    /**
     * Where a handle of the item sits: delete at the top left, flip (stickers and tattoos) at the
     * bottom left, edit (text) at the top right; null for a handle the item does not have.
     */
    private static PointF getHandleCentre(GraphicItem item, int handle) {
        RectF bounds = item.getBounds();
        boolean text = item instanceof TextItem;
        if (handle == HANDLE_DELETE) {
            return new PointF(bounds.left, bounds.top);
        } else if (handle == HANDLE_FLIP) {
            return text ? null : new PointF(bounds.left, bounds.bottom);
        }
        return text ? new PointF(bounds.right, bounds.top) : null;
    }

    /** The handle of the item under (x, y), or -1. */
    private int findHandle(GraphicItem item, float x, float y) {
        // Uses the same radius as onDraw, so the touch area matches the drawn circle; where
        // circles overlap, the lower handle index wins.
        float radius = getResources().getDisplayMetrics().density * 14F;
        for (int handle = HANDLE_DELETE; handle <= HANDLE_EDIT; handle++) {
            PointF centre = getHandleCentre(item, handle);
            if (centre != null && Math.hypot(x - centre.x, y - centre.y) <= radius) {
                return handle;
            }
        }
        return -1;
    }

    /**
     * The top-most item under (x, y): stickers, text and tattoos first, then a photo of the grid.
     */
    private GraphicItem findItem(float x, float y) {
        GraphicsItemHelper helper = GraphicsItemHelper.getInstance();
        if (mItemsEnabled) {
            // Walks from the end of the list, the top-most drawn item, down; the grid container
            // and GraphicsItem instances are skipped, and with items disabled only grid photos can
            // be hit.
            for (int i = helper.items.size() - 1; i >= 0; i--) {
                GraphicItem item = helper.items.get(i);
                if (item != helper.gridContainer && !(item instanceof GraphicsItem) && item.contains(x, y)) {
                    return item;
                }
            }
        }
        GridContainerItem grid = GraphicsItemHelper2.getGridContainerItem();
        return grid != null ? grid.findImage(x, y) : null;
    }

    /**
     * An item as reported to the host: a photo stands for its grid.
     */
    private static GraphicItem reported(GraphicItem item) {
        return item instanceof ImageItem ? GraphicsItemHelper.getInstance().gridContainer : item;
    }

    /**
     * The selected thing touches act on: the selected photo, else the selected item.
     */
    private GraphicItem getTarget() {
        ImageItem image = GraphicsItemHelper2.getCurrentImage();
        if (image != null) {
            return image;
        }
        GraphicItem item = GraphicsItemHelper2.getSelectedItem();
        // The grid container itself is never a target; a photo is targeted through getCurrentImage
        // instead.
        return item == GraphicsItemHelper.getInstance().gridContainer ? null : item;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mTouchEnabled || !isEnabled()) {
            return false;
        }
        // Both detectors see every event, including the first down, before the switch below acts
        // on it.
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = event.getX();
                mLastY = event.getY();
                GraphicItem hit = findItem(mLastX, mLastY);
                // A photo under the finger wins even if it is not selected; otherwise a drag
                // anywhere moves the current selection.
                mTouchTarget = hit instanceof ImageItem ? hit : getTarget();
                if (mListener != null) {
                    GraphicItem old = GraphicsItemHelper2.getSelectedItem();
                    // Reported on every down, before any tap is recognised, with the selection as
                    // it stood before this touch.
                    mListener.onTouchDownItem(old, reported(hit));
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves only with one finger and no pinch running, so a pinch does not also pan
                // the target.
                if (event.getPointerCount() == 1 && !mScaleDetector.isInProgress()) {
                    float dx = event.getX() - mLastX;
                    float dy = event.getY() - mLastY;
                    if (mSwapDragging) {
                        moveSwapOverlay(event.getX(), event.getY());
                    } else if (GraphicsItemHelper.getInstance().isDragEnabled()) {
                        GraphicItem target = mTouchTarget;
                        if (target != null && (dx != 0 || dy != 0)) {
                            target.translate(dx, dy);
                            target.setDirty(true);
                            invalidate();
                        }
                    }
                }
                // Updated on every move, including pinch moves, so the first single-finger move
                // after a pinch does not jump.
                mLastX = event.getX();
                mLastY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                if (mSwapDragging) {
                    // The drop point decides the swap partner.
                    finishDragSwap(event.getX(), event.getY());
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (mSwapDragging) {
                    cancelDragSwap();
                }
                break;
            default:
                break;
        }
        return true;
    }

    private void moveSwapOverlay(float x, float y) {
        View overlay = mListener != null ? mListener.getSwapOverlapView() : null;
        if (overlay instanceof SwapOverlapView) {
            ((SwapOverlapView) overlay).moveTo(x, y);
        }
    }

    private void finishDragSwap(float x, float y) {
        GridContainerItem grid = GraphicsItemHelper2.getGridContainerItem();
        GraphicItem target = findItem(x, y);
        // Swaps only when dropped on a different photo; a drop on the same photo, empty space or a
        // sticker swaps nothing.
        if (grid != null && mSwapSource != null && target instanceof ImageItem && target != mSwapSource) {
            grid.swapImages(mSwapSource, (ImageItem) target);
            GraphicsItemHelper.getInstance().clearSelection();
        }
        // Always called, so the drag state is reset and the overlay hidden whether or not a swap
        // happened.
        cancelDragSwap();
    }

    private void cancelDragSwap() {
        mSwapDragging = false;
        mSwapSource = null;
        View overlay = mListener != null ? mListener.getSwapOverlapView() : null;
        if (overlay instanceof SwapOverlapView) {
            ((SwapOverlapView) overlay).hide();
        }
        invalidate();
    }

    private final class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            GraphicsItemHelper helper = GraphicsItemHelper.getInstance();
            GridContainerItem grid = GraphicsItemHelper2.getGridContainerItem();
            GraphicItem old = helper.getSelectedItem();
            ImageItem oldImage = GraphicsItemHelper2.getCurrentImage();
            GraphicItem hit = findItem(e.getX(), e.getY());

            // A handle of the selected sticker, tattoo or text.
            GraphicItem handleItem = getHandleItem();
            // Handles are tested before the hit item, so a handle circle sticking out past the
            // item's bounds still wins the tap.
            int handle = handleItem == null ? -1 : findHandle(handleItem, e.getX(), e.getY());
            if (handle >= 0 && mListener != null) {
                if (handle == HANDLE_DELETE) {
                    mListener.onClickDeleteItem(handleItem);
                } else if (handle == HANDLE_FLIP) {
                    mListener.onClickMirrorItem(handleItem);
                } else {
                    mListener.onClickEditItem(handleItem);
                }
                invalidate();
                return true;
            }

            // Swap mode: the next tapped photo changes place with the selected one.
            if (grid != null && grid.isSwapEnabled() && oldImage != null && hit instanceof ImageItem) {
                if (hit != oldImage) {
                    grid.swapImages(oldImage, (ImageItem) hit);
                }
                grid.setSwapEnabled(false);
                helper.clearSelection();
                if (mListener != null) {
                    mListener.onSingleTapItem(old, null);
                }
                invalidate();
                return true;
            }
            // A tap on the selected photo, or on a selected non-photo item, counts as selecting
            // again; photos are compared with the current image because the helper's selection is
            // not the photo itself.
            if (hit != null && (hit == oldImage || (hit == old && !(hit instanceof ImageItem)))) {
                if (mListener != null) {
                    mListener.onSelectedAgainItem(reported(hit));
                }
                invalidate();
                return true;
            }
            // A tap on empty space clears the selection.
            if (hit == null) {
                helper.clearSelection();
            } else {
                helper.selectItem(hit);
            }
            if (mListener != null) {
                mListener.onSingleTapItem(old, reported(hit));
                // A photo opens the collage menu and a text item is passed back for editing.
                if (hit instanceof ImageItem) {
                    mListener.showCollageMenu(true);
                } else if (hit instanceof TextItem) {
                    mListener.updateTextItem((TextItem) hit);
                }
            }
            invalidate();
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            GraphicItem hit = findItem(e.getX(), e.getY());
            if (hit != null) {
                // Selects the hit item before reporting; a double tap on empty space does nothing.
                GraphicsItemHelper.getInstance().selectItem(hit);
                if (mListener != null) {
                    mListener.onDoubleTapItem(reported(hit));
                }
                invalidate();
            }
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            GraphicItem hit = findItem(e.getX(), e.getY());
            GridContainerItem grid = GraphicsItemHelper2.getGridContainerItem();
            // A drag-swap needs at least two photos in the grid.
            if (hit instanceof ImageItem && grid != null && grid.getImageCount() > 1) {
                mSwapSource = (ImageItem) hit;
                mSwapDragging = true;
                View overlay = mListener != null ? mListener.getSwapOverlapView() : null;
                if (overlay instanceof SwapOverlapView) {
                    ((SwapOverlapView) overlay).show(mSwapSource.getThumbnail(), e.getX(), e.getY());
                }
                if (mListener != null) {
                    mListener.onLongClickItem();
                    mListener.showDragSwapHint();
                }
            }
        }
    }

    private final class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Scales the same target chosen on down, so a pinch that begins on a photo zooms that
            // photo.
            GraphicItem target = mTouchTarget;
            if (target == null || !GraphicsItemHelper.getInstance().isDragEnabled()) {
                return false;
            }
            // The factor is relative to the previous scale event and multiplies into the item's
            // scale: 1.1 enlarges by a further 10%.
            target.scale(detector.getScaleFactor());
            target.setDirty(true);
            invalidate();
            return true;
        }
    }
}
