/*
 * Shows the free-style collage and edits it by touch. relayout fits the canvas into the padded
 * view, stores its rounded size in PhotoGridManager and the background, lays every photo out on it
 * and then starts decoding photos that still need a bitmap. onDraw paints the background, then the
 * photos, then the other items, then the selection frame, all in canvas pixels. Touch events are
 * shifted into canvas coordinates and drive a small state machine: ACTION_DOWN picks touchMode and
 * touchItem, ACTION_MOVE applies the change since the last event, and ACTION_UP fires the tap
 * callbacks. The item lists and the selection live in GraphicsItemHelper2, so every method reads
 * them again instead of caching them.
 */
package com.jalralin.collagemaker.photoproc.freeitem;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.jalralin.baseutils.utils.LogUtils;
import com.jalralin.collagemaker.photoproc.graphicsitems.GraphicItem;
import com.jalralin.collagemaker.photoproc.graphicsitems.GraphicsItemHelper;
import com.jalralin.collagemaker.photoproc.graphicsitems.GraphicsItemHelper2;
import com.jalralin.collagemaker.photoproc.graphicsitems.PhotoGridManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The free-style collage canvas: it fits a canvas of FreeItemManager's ratio into the view, draws
 * the background, the photos, the stickers and text of the shared item list (in canvas pixels, the
 * canvas size being PhotoGridManager's rect, where the sticker and text pages place them) and the
 * selected item's frame, and moves, zooms and rotates photos, stickers and text by touch: drag
 * with one finger, pinch and turn with two, or drag the frame's corner handle. The top left handle
 * deletes the item, a sticker's top right one flips it; a double tap on a text edits it. It decodes
 * each photo at the size its box needs.
 */
public class ItemPanel extends View implements FreeItemEditor.Listener {
    private static final String TAG = "ItemPanel";
    /**
     * Touch states. NONE means the down missed every item; DRAG moves touchItem with one finger;
     * PINCH scales, turns and moves it with two; HANDLE zooms and turns it about its centre from
     * the bottom right handle; DELETE and FLIP wait for the up to fire their callback.
     */
    private static final int MODE_NONE = 0;
    private static final int MODE_DRAG = 1;
    private static final int MODE_PINCH = 2;
    private static final int MODE_HANDLE = 3;
    private static final int MODE_DELETE = 4;
    private static final int MODE_FLIP = 5;

    private final RectF canvasRect = new RectF();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handleMarkPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Image sources whose decode is running. It keeps one decode per source, and a finished decode
     * checks it to learn whether its photo was removed meanwhile.
     */
    private final Set<FreeImageSource> loading = new HashSet<>();
    /**
     * Handle circle radius in pixels (12 dp); near accepts touches within 1.6 times this.
     */
    private final float handleRadius;
    /**
     * How far a finger must travel from the down point before the gesture counts as a move and not
     * a tap.
     */
    private final int touchSlop;

    private OnItemActionListener listener;
    private boolean touchEnabled = true;
    private int canvasWidth;
    private int canvasHeight;

    private int touchMode = MODE_NONE;
    private GraphicItem touchItem;
    private float downX;
    private float downY;
    private float lastX;
    private float lastY;
    /**
     * Finger distance and angle (degrees) at the previous event, so each move applies only the
     * change since then.
     */
    private float lastDistance;
    private float lastAngle;
    /**
     * Set once the finger has passed touchSlop or a second finger has come down; ACTION_UP treats
     * the gesture as a tap only while it is false.
     */
    private boolean moved;
    /**
     * Item and time of the last tap, used to spot a second tap on the same item.
     */
    private GraphicItem lastTapItem;
    private long lastTapTime;

    public ItemPanel(Context context) {
        this(context, null);
    }

    public ItemPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        handleRadius = 12f * density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2f * density);
        framePaint.setColor(Color.rgb(0xFF, 0x4F, 0x6D));
        handlePaint.setColor(Color.rgb(0xFF, 0x4F, 0x6D));
        handleMarkPaint.setColor(Color.WHITE);
        handleMarkPaint.setStrokeWidth(2f * density);
        handleMarkPaint.setStyle(Paint.Style.STROKE);
        // Editor changes redraw the panel through onEditorChanged; onDetachedFromWindow
        // unregisters this and onAttachedToWindow registers it again.
        FreeItemManager.getInstance().getFreeItemEditor().setListener(this);
    }

    /**
     * Callbacks of the touch actions, in the order they happen.
     */
    public interface OnItemActionListener {
        /** The selection moved from oldItem (may be null) to newItem. */
        void onSelectionChanged(GraphicItem oldItem, GraphicItem newItem);

        /** A photo was touched; oldItem is the one selected before (may be the same). */
        void onItemSwitched(GraphicItem oldItem, GraphicItem newItem);

        /** The selected item was let go by a tap outside every photo. */
        void onItemDeselected(GraphicItem item);

        /** The delete handle of the item was tapped. */
        void onItemDeleted(GraphicItem item);

        /** A sticker's flip handle was tapped. */
        void onItemFlipped(GraphicItem item);

        /** The item was tapped twice in a row. */
        void onItemDoubleTapped(GraphicItem item);

        /** The canvas got its size (or a new one); the items are laid out on it. */
        void onCanvasLaidOut(int width, int height);
    }

    public void setOnItemActionListener(OnItemActionListener listener) {
        this.listener = listener;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public int getCanvasWidth() {
        return canvasWidth;
    }

    public int getCanvasHeight() {
        return canvasHeight;
    }

    /**
     * The canvas in view coordinates.
     */
    public RectF getCanvasRect() {
        // A copy, so callers can't move the panel's own rect.
        return new RectF(canvasRect);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        relayout();
    }

    /**
     * Fits the canvas of the current ratio into the view and lays every photo out on it.
     */
    public void relayout() {
        // Space inside the padding; nothing is laid out until the view has a positive size.
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        if (w <= 0 || h <= 0) {
            return;
        }
        FreeItemManager manager = FreeItemManager.getInstance();
        float cw = w;
        float ch = h;
        // Letterbox: when the space is wider than the ratio, the canvas takes the full height,
        // otherwise the full width. For example, a 1000x800 space with ratio 1 gives 1.25 > 1, so
        // cw = 800 and the canvas is 800x800, 100 pixels in from the left. A full ratio, or a
        // ratio of zero or less, uses the whole space.
        if (!manager.isFullRatio() && manager.getRatio() > 0f) {
            float ratio = manager.getRatio();
            if ((float) w / h > ratio) {
                cw = h * ratio;
            } else {
                ch = w / ratio;
            }
        }
        float left = getPaddingLeft() + (w - cw) / 2f;
        float top = getPaddingTop() + (h - ch) / 2f;
        canvasRect.set(left, top, left + cw, top + ch);
        // The rounded sizes are the canvas pixels that everything else works in.
        // PhotoGridManager's rect gets the same size, so stickers and text are placed on the same
        // canvas.
        canvasWidth = Math.round(cw);
        canvasHeight = Math.round(ch);
        PhotoGridManager.setRectSize(canvasWidth, canvasHeight);
        BackgroundItem background = manager.getBackground();
        background.setup(canvasWidth, canvasHeight, 1f);
        for (FreeItem item : getFreeItems()) {
            item.layout(canvasWidth, canvasHeight);
        }
        if (listener != null) {
            // The listener hears of the new size after the photos are laid out, and before
            // decoding starts.
            listener.onCanvasLaidOut(canvasWidth, canvasHeight);
        }
        loadBitmaps();
        invalidate();
    }

    private static List<FreeItem> getFreeItems() {
        // Keeps the FreeItem entries of the shared list, dropping the background, in list order,
        // which is also the order they are drawn in.
        List<FreeItem> result = new ArrayList<>();
        for (Object item : GraphicsItemHelper2.getFreeItems()) {
            if (item instanceof FreeItem && !(item instanceof BackgroundItem)) {
                result.add((FreeItem) item);
            }
        }
        return result;
    }

    /**
     * Lays out and starts decoding the photos that have no bitmap yet.
     */
    public void loadBitmaps() {
        // Before the first layout there is no canvas to size the photos for.
        if (canvasWidth <= 0 || canvasHeight <= 0) {
            return;
        }
        for (final FreeItem item : getFreeItems()) {
            // A photo laid out for another canvas size, or still carrying a scale ratio other than
            // 1, is laid out again so its load size fits the current canvas.
            if (item.canvasWidth != canvasWidth || item.canvasHeight != canvasHeight
                    || item.getScaleRatio() != 1f) {
                item.layout(canvasWidth, canvasHeight);
            }
            final FreeImageSource source = item.getImageSource();
            if (!item.needsBitmap() || source == null || loading.contains(source)) {
                continue;
            }
            loading.add(source);
            // The decode size is twice the item's load size, capped at FreeConfig.MAX_LOAD_SIZE;
            // for example a load size of 400 asks for 800 unless the cap is lower.
            new BitmapLoadTask(getContext(), Math.min(FreeConfig.MAX_LOAD_SIZE, item.getLoadSize() * 2),
                    new BitmapLoadTask.OnBitmapLoadListener() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap) {
                            // Removing the source here ends the in-flight mark whatever the
                            // outcome, so a failed photo may be tried again on a later
                            // loadBitmaps.
                            if (!loading.remove(source)) {
                                // The photo was removed meanwhile.
                                return;
                            }
                            if (bitmap == null) {
                                LogUtils.log(TAG, "decode failed: " + source.getPath());
                                return;
                            }
                            item.setBitmap(bitmap, 1, false);
                            // The filter is applied to the new bitmap, and the editor is told to
                            // refresh the item before the redraw.
                            item.applyFilter();
                            FreeItemManager.getInstance().getFreeItemEditor().refreshItem();
                            invalidate();
                        }
                    }).execute(Uri.parse(source.getPath()));
        }
    }

    /**
     * True while any photo is still being decoded.
     */
    public boolean isLoading() {
        return !loading.isEmpty();
    }

    /**
     * Forgets a removed photo (a decode still running for it is dropped) and redraws.
     */
    public void removeImage(FreeImageSource source) {
        // Clearing the in-flight mark makes a pending decode for this source return without
        // touching its item.
        loading.remove(source);
        BackgroundItem background = FreeItemManager.getInstance().getBackground();
        FreeItem blurSource = background.getBlurSource();
        if (blurSource != null && blurSource.getImageSource() == source) {
            // The blur goes on from another photo, if one is left.
            FreeItem next = null;
            for (FreeItem item : getFreeItems()) {
                next = next == null && item.getImageSource() != source ? item : next;
            }
            background.setBlurSource(next);
        }
        // A gesture on the removed photo stops, so later moves don't act on it.
        if (touchItem instanceof FreeItem && ((FreeItem) touchItem).getImageSource() == source) {
            touchItem = null;
            touchMode = MODE_NONE;
        }
        invalidate();
    }

    /**
     * Drops the background's cached renderings (its source photo changed) and redraws.
     */
    public void clearPanel() {
        FreeItemManager.getInstance().getBackground().release();
        invalidate();
    }

    public void setBackgroundImage(int position, Uri uri) {
        FreeItemManager.getInstance().getBackground().setImage(position, uri);
        invalidate();
    }

    /**
     * Sets the collage background to a colour (ARGB), not the view's own background.
     */
    @Override
    public void setBackgroundColor(int color) {
        FreeItemManager.getInstance().getBackground().setColor(color);
        invalidate();
    }

    public void setBackgroundDrawable(int position, Drawable drawable) {
        FreeItemManager.getInstance().getBackground().setDrawable(position, drawable);
        invalidate();
    }

    public void refresh() {
        invalidate();
    }

    @Override
    public void onEditorChanged() {
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        FreeItemEditor editor = FreeItemManager.getInstance().getFreeItemEditor();
        editor.setListener(null);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        FreeItemManager.getInstance().getFreeItemEditor().setListener(this);
        // Registers the view with GraphicsItemHelper each time it is attached.
        GraphicsItemHelper.getInstance().attachView(this);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn before relayout has found a canvas.
        if (canvasWidth <= 0 || canvasHeight <= 0) {
            return;
        }
        int save = canvas.save();
        // Clips to the canvas and moves the origin to its top left, so items draw in canvas pixels
        // and nothing spills into the letterbox.
        canvas.clipRect(canvasRect);
        canvas.translate(canvasRect.left, canvasRect.top);
        FreeItemManager.getInstance().getBackground().drawBackground(canvas, canvasWidth, canvasHeight);
        // Photos draw first and whether visible or not; stickers and text follow, only when
        // visible, so they lie on top.
        for (GraphicItem item : getFreeItems()) {
            item.draw(canvas);
        }
        for (GraphicItem item : getOtherItems()) {
            if (item.isVisible()) {
                item.draw(canvas);
            }
        }
        GraphicItem selected = GraphicsItemHelper2.getSelectedItem();
        // The frame is drawn only for an item on this canvas, and not while the editor reports
        // isFilterHidden.
        if (selected != null && isOnCanvas(selected)
                && !FreeItemManager.getInstance().getFreeItemEditor().isFilterHidden()) {
            drawSelection(canvas, selected);
        }
        canvas.restoreToCount(save);
    }

    /**
     * The stickers and text, in drawing order: every item but the photos, the background and the
     * grid editor's collage.
     */
    private static List<GraphicItem> getOtherItems() {
        List<GraphicItem> result = new ArrayList<>();
        for (GraphicItem item : GraphicsItemHelper2.getGraphicItems()) {
            // Leaves out every FreeItem (photos and the background) and the grid container.
            if (!(item instanceof FreeItem) && item != GraphicsItemHelper.getInstance().gridContainer) {
                result.add(item);
            }
        }
        return result;
    }

    private static boolean isOnCanvas(GraphicItem item) {
        // Builds both lists on each call, so the cost grows with the item count.
        return getFreeItems().contains(item) || getOtherItems().contains(item);
    }

    private void drawSelection(Canvas canvas, GraphicItem item) {
        RectF frame = frameOf(item);
        int save = canvas.save();
        // A photo's frame is in its own space, so its matrix is applied first and the frame and
        // handles turn with it.
        if (item instanceof FreeItem) {
            canvas.concat(((FreeItem) item).getItemMatrix());
        }
        canvas.drawRect(frame, framePaint);
        // Only stickers and text get the flip handle.
        if (!(item instanceof FreeItem)) {
            // Flip handle (top right): a filled circle with a bar.
            canvas.drawCircle(frame.right, frame.top, handleRadius, handlePaint);
            canvas.drawLine(frame.right, frame.top - handleRadius * 0.5f, frame.right,
                    frame.top + handleRadius * 0.5f, handleMarkPaint);
        }
        // Delete handle (top left): a filled circle with an X.
        canvas.drawCircle(frame.left, frame.top, handleRadius, handlePaint);
        // Half the arm of the X; 0.45 of the radius keeps its ends inside the circle.
        float m = handleRadius * 0.45f;
        canvas.drawLine(frame.left - m, frame.top - m, frame.left + m, frame.top + m, handleMarkPaint);
        canvas.drawLine(frame.left - m, frame.top + m, frame.left + m, frame.top - m, handleMarkPaint);
        // Zoom and rotate handle (bottom right): a filled circle with a ring.
        canvas.drawCircle(frame.right, frame.bottom, handleRadius, handlePaint);
        canvas.drawCircle(frame.right, frame.bottom, handleRadius * 0.5f, handleMarkPaint);
        canvas.restoreToCount(save);
    }

    /**
     * The frame drawn around the item: a photo's in its own space (see getItemMatrix), a sticker's
     * or text's on the canvas.
     */
    private static RectF frameOf(GraphicItem item) {
        return item instanceof FreeItem ? ((FreeItem) item).getFrameRect() : item.getBounds();
    }

    /**
     * Where a frame corner of the item lies on the canvas: 0 top left, 1 top right, 2 bottom right.
     */
    private float[] corner(GraphicItem item, int which) {
        RectF frame = frameOf(item);
        // Takes x from left for corner 0 and from right otherwise, and y from bottom for corner 2
        // and from top otherwise; for example, corner 1 gives (right, top).
        float[] point = {which == 0 ? frame.left : frame.right, which == 2 ? frame.bottom : frame.top};
        // A photo's corner is mapped through its matrix so it matches where the frame is drawn;
        // the bounds of stickers and text are already in canvas space.
        if (item instanceof FreeItem) {
            ((FreeItem) item).getItemMatrix().mapPoints(point);
        }
        return point;
    }

    /**
     * The item's centre on the canvas, about which the handle zooms and turns it.
     */
    private static float[] centre(GraphicItem item) {
        if (item instanceof FreeItem) {
            return new float[]{((FreeItem) item).getCenterXPx(), ((FreeItem) item).getCenterYPx()};
        }
        RectF bounds = item.getBounds();
        return new float[]{bounds.centerX(), bounds.centerY()};
    }

    private boolean near(float[] point, float x, float y) {
        float dx = point[0] - x;
        float dy = point[1] - y;
        // Touches count within 1.6 handle radii (19.2 dp for a 12 dp radius), compared squared so
        // no root is needed.
        float reach = handleRadius * 1.6f;
        return dx * dx + dy * dy <= reach * reach;
    }

    /**
     * The topmost item under the canvas point (stickers and text lie over the photos), or null.
     */
    public GraphicItem findItemAt(float x, float y) {
        // Photos come first, then stickers and text, and the scan runs from the end, so the item
        // drawn last wins.
        List<GraphicItem> items = new ArrayList<GraphicItem>(getFreeItems());
        items.addAll(getOtherItems());
        for (int i = items.size() - 1; i >= 0; i--) {
            if (items.get(i).contains(x, y)) {
                return items.get(i);
            }
        }
        return null;
    }

    /**
     * Makes the item the selected one (null clears) and tells the listener.
     */
    public void selectItem(GraphicItem item) {
        GraphicItem old = GraphicsItemHelper2.getSelectedItem();
        // Null clears the selection, and the listener hears of it only if something was selected.
        if (item == null) {
            if (old != null) {
                GraphicsItemHelper2.clearSelection();
                if (listener != null) {
                    listener.onItemDeselected(old);
                }
            }
        } else {
            // onSelectionChanged fires only on a real change, but onItemSwitched fires on every
            // non-null call, even when old and item are the same.
            if (old != item) {
                GraphicsItemHelper.getInstance().selectItem(item);
                if (listener != null) {
                    listener.onSelectionChanged(old, item);
                }
            }
            if (listener != null) {
                listener.onItemSwitched(old, item);
            }
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A page that works on the items as they are (filter, stickers) turns dragging off.
        if (!touchEnabled || canvasWidth <= 0 || !GraphicsItemHelper.getInstance().isDragEnabled()) {
            // Returning false on the down means this view gets none of the gesture's later events.
            return false;
        }
        // All touch work happens in canvas coordinates, the same space the items draw in.
        float x = event.getX() - canvasRect.left;
        float y = event.getY() - canvasRect.top;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                downX = lastX = x;
                downY = lastY = y;
                moved = false;
                touchMode = MODE_NONE;
                touchItem = null;
                // The selected item's handles are checked first, in the order delete, flip (not
                // for photos), zoom. A touch on one claims the gesture even if another item lies
                // under it.
                GraphicItem selected = GraphicsItemHelper2.getSelectedItem();
                if (selected != null && isOnCanvas(selected)) {
                    touchItem = selected;
                    if (near(corner(selected, 0), x, y)) {
                        touchMode = MODE_DELETE;
                        return true;
                    }
                    if (!(selected instanceof FreeItem) && near(corner(selected, 1), x, y)) {
                        touchMode = MODE_FLIP;
                        return true;
                    }
                    if (near(corner(selected, 2), x, y)) {
                        touchMode = MODE_HANDLE;
                        float[] c = centre(selected);
                        // Distance and angle from the item's centre to the finger form the
                        // baseline that later moves compare against.
                        lastDistance = distance(c[0], c[1], x, y);
                        lastAngle = angle(c[0], c[1], x, y);
                        return true;
                    }
                    // Not on a handle, so the hit test below decides; it may pick the selected
                    // item again for a drag.
                    touchItem = null;
                }
                // A miss leaves touchMode NONE, which deselects on the up if the finger hasn't
                // moved.
                GraphicItem hit = findItemAt(x, y);
                if (hit != null) {
                    touchItem = hit;
                    touchMode = MODE_DRAG;
                    if (hit != selected) {
                        selectItem(hit);
                    }
                }
                return true;
            }
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only the second finger starts a pinch, and only while an item is being touched.
                // The two fingers' distance, angle and midpoint become the baselines, and setting
                // moved keeps the up from counting as a tap.
                if (event.getPointerCount() == 2 && touchItem != null) {
                    touchMode = MODE_PINCH;
                    float[] p = pinchPoints(event);
                    lastDistance = distance(p[0], p[1], p[2], p[3]);
                    lastAngle = angle(p[0], p[1], p[2], p[3]);
                    lastX = (p[0] + p[2]) / 2f;
                    lastY = (p[1] + p[3]) / 2f;
                    moved = true;
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                // Until the finger leaves the slop circle nothing moves, so a tap with a little
                // jitter stays a tap. The first real move then applies the whole offset from
                // lastX, which is still the down point.
                if (!moved && Math.hypot(x - downX, y - downY) > touchSlop) {
                    moved = true;
                }
                if (touchItem == null || !moved) {
                    return true;
                }
                if (touchMode == MODE_DRAG) {
                    touchItem.translate(x - lastX, y - lastY);
                    lastX = x;
                    lastY = y;
                } else if (touchMode == MODE_PINCH && event.getPointerCount() >= 2) {
                    float[] p = pinchPoints(event);
                    float d = distance(p[0], p[1], p[2], p[3]);
                    float a = angle(p[0], p[1], p[2], p[3]);
                    float mx = (p[0] + p[2]) / 2f;
                    float my = (p[1] + p[3]) / 2f;
                    // A zero baseline, with both fingers on one spot, would divide by zero, so the
                    // scale step is skipped.
                    if (lastDistance > 0f) {
                        touchItem.scale(d / lastDistance);
                    }
                    touchItem.rotate(a - lastAngle);
                    touchItem.translate(mx - lastX, my - lastY);
                    lastDistance = d;
                    lastAngle = a;
                    lastX = mx;
                    lastY = my;
                } else if (touchMode == MODE_HANDLE) {
                    float[] c = centre(touchItem);
                    float d = distance(c[0], c[1], x, y);
                    float a = angle(c[0], c[1], x, y);
                    // Same guard as the pinch; dragging the handle away from the centre grows the
                    // item, so 80 to 120 pixels scales by 1.5.
                    if (lastDistance > 0f) {
                        touchItem.scale(d / lastDistance);
                    }
                    touchItem.rotate(a - lastAngle);
                    lastDistance = d;
                    lastAngle = a;
                }
                // Marks the item as changed after any transform, before the redraw.
                touchItem.setDirty(true);
                invalidate();
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                if (touchMode == MODE_PINCH) {
                    // The finger left on the screen goes on dragging.
                    touchMode = MODE_DRAG;
                    // With two fingers down, the kept one is the index not lifting. Its position
                    // becomes the drag baseline so the item doesn't jump.
                    int up = event.getActionIndex();
                    int keep = up == 0 ? 1 : 0;
                    lastX = event.getX(keep) - canvasRect.left;
                    lastY = event.getY(keep) - canvasRect.top;
                }
                return true;
            case MotionEvent.ACTION_UP:
                // Only an unmoved gesture acts as a tap: delete, flip, deselect on a miss, or a
                // tap on an item.
                if (!moved) {
                    if (touchMode == MODE_DELETE && touchItem != null) {
                        GraphicItem item = touchItem;
                        // touchItem is cleared before the listener runs, so it no longer refers to
                        // the item being deleted.
                        touchItem = null;
                        if (listener != null) {
                            listener.onItemDeleted(item);
                        }
                    } else if (touchMode == MODE_FLIP && listener != null) {
                        listener.onItemFlipped(touchItem);
                    } else if (touchMode == MODE_NONE) {
                        selectItem(null);
                    } else if (touchItem != null && listener != null) {
                        // A double tap is a second tap on the same item within the platform's
                        // double tap timeout. lastTapItem is then cleared, so a third tap starts a
                        // new pair.
                        boolean twice = touchItem == lastTapItem
                                && event.getEventTime() - lastTapTime < ViewConfiguration.getDoubleTapTimeout();
                        lastTapItem = twice ? null : touchItem;
                        lastTapTime = event.getEventTime();
                        listener.onItemSwitched(touchItem, touchItem);
                        if (twice) {
                            listener.onItemDoubleTapped(touchItem);
                        }
                    }
                } else if (touchItem instanceof FreeItem && ((FreeItem) touchItem).needsBitmap()) {
                    // After a drag, pinch or handle zoom, decoding starts for any photo that still
                    // needs a bitmap.
                    loadBitmaps();
                }
                touchMode = MODE_NONE;
                touchItem = null;
                invalidate();
                return true;
            case MotionEvent.ACTION_CANCEL:
                // Cancel drops the gesture without any tap callbacks.
                touchMode = MODE_NONE;
                touchItem = null;
                return true;
            default:
                return true;
        }
    }

    private float[] pinchPoints(MotionEvent event) {
        // The first two pointers by index, shifted into canvas coordinates.
        return new float[]{event.getX(0) - canvasRect.left, event.getY(0) - canvasRect.top,
                event.getX(1) - canvasRect.left, event.getY(1) - canvasRect.top};
    }

    private static float distance(float x1, float y1, float x2, float y2) {
        return (float) Math.hypot(x2 - x1, y2 - y1);
    }

    private static float angle(float x1, float y1, float x2, float y2) {
        // Degrees in -180..180 from atan2; y grows downward, so positive values run clockwise on
        // screen.
        return (float) Math.toDegrees(Math.atan2(y2 - y1, x2 - x1));
    }
}
