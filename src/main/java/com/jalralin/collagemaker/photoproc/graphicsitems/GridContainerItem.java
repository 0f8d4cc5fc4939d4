/*
 * Models a collage as a list of photo items laid into polygon cells of a content rect, drawn over
 * a background and under an optional overlay frame. loadGridContent builds the items from paths
 * and cells, one of the load methods decodes their bitmaps and the frame's masks, and onLoaded
 * reads the look settings and restores the saved selection. Every change to size, ratio, border,
 * spacing, radius, grid type or cells calls layoutAll, which recomputes each item's cell path and
 * bounds from getContentRect, so drawing and hit tests follow the latest values. draw renders for
 * the screen; drawToBitmap decodes each photo again at output size for saving.
 */
package com.jalralin.collagemaker.photoproc.graphicsitems;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.PointF;
import android.graphics.RectF;
import android.net.Uri;
import android.text.TextUtils;

import com.jalralin.baseutils.utils.ListUtils;
import com.jalralin.baseutils.utils.LogUtils;
import com.jalralin.collagemaker.activity.CollageMakerApplication;
import com.jalralin.collagemaker.appdata.AppPreferences;
import com.jalralin.collagemaker.filter.ISCropFilter;
import com.jalralin.collagemaker.filter.ISGPUFilter;
import com.jalralin.collagemaker.photoproc.drawable.DrawableFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The collage: one ImageItem per photo, each in a cell of the layout (a polygon in 0..1 units of
 * the content rect), over a background and under the template's overlay frame. mWidth × mHeight is
 * the area the canvas is shown in; the content rect is the largest rect of the canvas ratio centred
 * in it. The outer border and the spacing between cells are fractions of the content's shorter side.
 */
public class GridContainerItem extends GraphicItem {
    private static final String TAG = "GridContainerItem";
    /** Grid type of the "original" layout: one photo, canvas of the photo's own aspect. */
    public static final int GRID_TYPE_ORIGINAL = 7;
    /** The largest outer border, as a fraction of the content's shorter side. */
    private static final float MAX_BORDER = 0.06f;
    /** The largest spacing between cells, as a fraction of the content's shorter side. */
    private static final float MAX_SPACE = 0.25f;

    /**
     * Photo items in cell order; an item's index here is the index used for its cell, mask, path
     * and the selection.
     */
    private final List<ImageItem> mImages = new ArrayList<>();
    /**
     * Paths parallel to mImages, filled in loadGridContent; setReplacePath and swapImages edit
     * them by the same index.
     */
    private final ArrayList<String> mPaths = new ArrayList<>();
    /**
     * Cell polygons in 0..1 units of the content rect; photo i takes cell i, or the last cell when
     * there are fewer cells than photos.
     */
    private PointF[][] mCells;
    private ArrayList<String> mMasks;
    /** Per cell, the template's mask picture: its alpha is the part of the cell the photo shows in. */
    private Bitmap[] mMaskBitmaps;
    private FrameItem mFrame;

    private int mRawWidth;
    private int mRawHeight;
    /**
     * Chosen canvas aspect; 0 (the default) or less means the whole shown area, as getCanvasRatio
     * shows.
     */
    private float mRatio;
    private int mGridType = 1;
    /**
     * -1 marks border, spacing and radius as unset, so onLoaded takes them from AppPreferences;
     * the getters read -1 as 0, 1 and 0.
     */
    private float mBorder = -1f;
    private float mSpace = -1f;
    private float mCornerRadius = -1f;
    /**
     * When 0 or more it overrides the border in onLoaded; setBorder puts it back to -1.
     */
    private float mPadding = -1f;

    /**
     * Background mode: 2 draws the blur, 4 fills white, 2, 8 and 16 use mBgDrawable when one is
     * set, and other modes fill mBgColor.
     */
    private int mBgMode = -1;
    private int mBgColor = Color.WHITE;
    /**
     * Blur level, clamped to 0..4 in getBlurBitmap, where it picks the shrink size.
     */
    private int mBlurLevel = 2;
    /**
     * Cached blur of the first photo; set to null when the level or the photos change so the next
     * draw builds it again.
     */
    private Bitmap mBlurBitmap;

    private int mFrameType;
    private float mFrameScale = 0.75f;
    /**
     * Index of the selected photo in mImages, or -1 for none.
     */
    private int mSelectedIndex = -1;
    /**
     * Selection saved by setSelectedIndex or setFirstIndex, applied by onLoaded after a reload and
     * then reset to -1.
     */
    private int mFirstIndex = -1;
    private int mSecondIndex = -1;
    private boolean mLayoutDirty;
    private boolean mSwapEnabled;
    private boolean mDragEnabled = true;
    private ISCropFilter mCropFilter;
    private final Paint mBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint mMaskPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    public GridContainerItem() {
        // DST_IN keeps what is already drawn only where the mask bitmap is opaque, scaling it by
        // the mask's alpha.
        mMaskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }

    private Context getContext() {
        return CollageMakerApplication.getAppContext();
    }

    public void setRawWidth(int rawWidth) {
        mRawWidth = rawWidth;
    }

    public void setRawHeight(int rawHeight) {
        mRawHeight = rawHeight;
    }

    public int getRawWidth() {
        return mRawWidth;
    }

    public int getRawHeight() {
        return mRawHeight;
    }

    @Override
    public void setWidth(int width) {
        super.setWidth(width);
        // Each size change lays the cells out again, since the content rect depends on the shown
        // area.
        layoutAll();
    }

    @Override
    public void setHeight(int height) {
        super.setHeight(height);
        layoutAll();
    }

    /**
     * Sets the photos and their cells: one ImageItem per path (a missing cell takes the last
     * one), an optional mask name per cell and the template overlay (null for none). Resource
     * paths and missing files of a template become placeholders that open the gallery.
     */
    public void loadGridContent(List<String> paths, PointF[][] cells, ArrayList<String> masks, String framePng) {
        clearImages();
        mPaths.clear();
        mCells = cells;
        mMasks = masks;
        Context context = getContext();
        if (paths != null) {
            for (int i = 0; i < paths.size(); i++) {
                String path = paths.get(i);
                mPaths.add(path);
                // Math.min sends every photo past the end of cells to the last cell; with no cells
                // the item gets null, which layoutImage treats as the whole content rect.
                PointF[] cell = cells != null && cells.length > 0 ? cells[Math.min(i, cells.length - 1)] : null;
                String mask = masks != null && i < masks.size() ? masks.get(i) : null;
                // Only a resource path in a grid with an overlay frame becomes a placeholder; a
                // resource path without a frame is not marked as one.
                boolean placeholder = path != null && path.startsWith("android.resource") && framePng != null;
                ImageItem item = new ImageItem(path, ListUtils.toUri(path), i, cell, mask, placeholder);
                // Masked cells and cells that are not axis-aligned rectangles are marked anchored.
                item.setAnchored(mask != null || !isRectCell(cell));
                // The saved crop goes back onto the photo whose source URI matches it, so a reload
                // keeps the crop.
                if (mCropFilter != null && String.valueOf(item.getSrcUri()).equals(mCropFilter.getUri())) {
                    item.setCropFilter(mCropFilter);
                }
                mImages.add(item);
            }
        }
        // The overlay is used only when its file exists; without it the grid has no frame, and
        // load then decodes no masks either.
        if (!TextUtils.isEmpty(framePng) && new File(framePng).exists()) {
            mFrame = new FrameItem(Uri.fromFile(new File(framePng)));
        } else {
            mFrame = null;
        }
        // Loading resets the selection and the grid type to the normal grid; onLoaded may restore
        // the selection.
        mSelectedIndex = -1;
        mGridType = 1;
        LogUtils.log(TAG, "loadGridContent: " + mImages.size() + " photos, context=" + (context != null));
        layoutAll();
    }

    /**
     * Decodes every photo sampled to its cell, reporting progress from startPct on. True when at
     * least one photo loaded.
     */
    public boolean loadImages(PhotoGridManager.GridLoadCallback callback, int startPct) {
        return load(callback, startPct, false, 1);
    }

    /**
     * Like loadImages, but photos that still hold a bitmap are kept.
     */
    public boolean reloadImages(PhotoGridManager.GridLoadCallback callback, int startPct) {
        return load(callback, startPct, true, 1);
    }

    /**
     * Second try after an out-of-memory error: every photo at a quarter of the pixels.
     */
    public boolean loadAfterOom() {
        return load(null, 0, false, 2);
    }

    public boolean reloadAfterOom() {
        return load(null, 0, true, 2);
    }

    private boolean load(PhotoGridManager.GridLoadCallback callback, int startPct, boolean keepLoaded, int sampleBoost) {
        Context context = getContext();
        // Layout first, so each cell rect is current and photos are decoded at the size they will
        // show at.
        layoutAll();
        int loaded = 0;
        int n = mImages.size();
        for (int i = 0; i < n; i++) {
            ImageItem item = mImages.get(i);
            Bitmap current = item.getBitmap();
            // With keepLoaded, a live bitmap counts as loaded and is not decoded again.
            if (keepLoaded && current != null && !current.isRecycled()) {
                loaded++;
            } else {
                RectF cell = item.getCellRect();
                int reqW = Math.max(1, (int) cell.width());
                int reqH = Math.max(1, (int) cell.height());
                // An empty cell, as before the view is measured, falls back to a square of half
                // the larger side: a 1080 x 1920 area asks for 960 x 960.
                if (cell.isEmpty()) {
                    reqW = reqH = Math.max(1, Math.max(mWidth, mHeight) / 2);
                }
                if (item.load(context, reqW, reqH, sampleBoost)) {
                    loaded++;
                } else {
                    LogUtils.log(TAG, "photo not loaded: " + item.getPath());
                }
            }
            if (callback != null) {
                // Progress runs from startPct up to 95 in equal steps: with startPct 20 and 3
                // photos it reports 45, 70 and 95.
                callback.onProgress(startPct + (95 - startPct) * (i + 1) / Math.max(1, n));
            }
        }
        if (mFrame != null) {
            RectF content = getContentRect();
            // The frame is decoded at the content size, and the masks are looked up in the folder
            // of the frame file.
            mFrame.load(context, Math.max(1, (int) content.width()), Math.max(1, (int) content.height()));
            loadMasks(context, new File(mFrame.getUri().getPath()).getParentFile());
        }
        // One decoded photo is enough for success; failed ones only get a log line.
        return loaded > 0;
    }

    /**
     * Decodes each cell's mask (a picture in the template's folder, named in its cell) at the
     * cell's size.
     */
    private void loadMasks(Context context, File folder) {
        // The array is rebuilt on every load with one slot per photo; a slot whose file is not
        // found stays null and that cell draws unmasked.
        mMaskBitmaps = new Bitmap[mImages.size()];
        for (int i = 0; i < mMaskBitmaps.length; i++) {
            // The mask file is the item's mask name inside the template folder.
            File mask = new File(folder, String.valueOf(mImages.get(i).getMask()));
            RectF cell = mImages.get(i).getCellRect();
            if (mask.isFile()) {
                mMaskBitmaps[i] = BitmapLoader.decodeSampled(context, Uri.fromFile(mask),
                        Math.max(1, (int) cell.width()), Math.max(1, (int) cell.height()), 1);
            }
        }
    }

    /**
     * After a load: reads the look settings, lays the cells out and restores the saved selection.
     */
    public void onLoaded() {
        Context context = getContext();
        // A grid of one photo (or none) reads the single-photo variants of the background mode and
        // colour.
        boolean single = mImages.size() <= 1;
        if (context != null) {
            // Only unset (negative) values come from the preferences, so values given to the
            // setters before a reload survive it.
            if (mBorder < 0) {
                mBorder = AppPreferences.getCollagePercentageBorder(context);
            }
            if (mSpace < 0) {
                mSpace = AppPreferences.getCollagePercentageAbnormity(context);
            }
            if (mCornerRadius < 0) {
                mCornerRadius = AppPreferences.getCollagePercentageRadius(context);
            }
            mBgMode = AppPreferences.getBackgroundMode(context, single);
            int color = AppPreferences.getImageBgColor(context, single);
            mBgColor = color == -1 ? Color.WHITE : color;
        }
        // A padding given through setPadding wins over the border from the preferences.
        if (mPadding >= 0) {
            mBorder = mPadding;
        }
        // The saved index is used only if it still names a photo after the reload; both saved
        // indexes are cleared either way.
        if (mFirstIndex >= 0 && mFirstIndex < mImages.size()) {
            mSelectedIndex = mFirstIndex;
        }
        mFirstIndex = -1;
        mSecondIndex = -1;
        // Dropping the cached blur makes the next draw build it from the photos just loaded.
        mBlurBitmap = null;
        layoutAll();
    }

    /**
     * True for a null cell (the whole content) and false for any polygon without four points; four
     * points form a rectangle when each lies on the min or max x and on the min or max y, within
     * 1e-4. Example: (0,0),(0.5,0),(0.5,1),(0,1) passes; moving the second point to (0.45,0)
     * fails, since 0.45 is neither 0 nor 0.5.
     */
    private static boolean isRectCell(PointF[] cell) {
        if (cell == null || cell.length != 4) {
            return cell == null;
        }
        float minX = 1, maxX = 0, minY = 1, maxY = 0;
        for (PointF p : cell) {
            minX = Math.min(minX, p.x);
            maxX = Math.max(maxX, p.x);
            minY = Math.min(minY, p.y);
            maxY = Math.max(maxY, p.y);
        }
        for (PointF p : cell) {
            boolean onX = Math.abs(p.x - minX) < 1e-4 || Math.abs(p.x - maxX) < 1e-4;
            boolean onY = Math.abs(p.y - minY) < 1e-4 || Math.abs(p.y - maxY) < 1e-4;
            if (!onX || !onY) {
                return false;
            }
        }
        return true;
    }

    /**
     * The canvas aspect (width / height): the photo's own in the original layout, else the chosen
     * ratio, else the whole shown area.
     */
    public float getCanvasRatio() {
        // In the original layout the canvas follows the single photo's bitmap, so 4000 x 3000
        // gives 1.333; without a usable bitmap it falls through to the chosen ratio.
        if (mGridType == GRID_TYPE_ORIGINAL && mImages.size() == 1) {
            Bitmap b = mImages.get(0).getBitmap();
            if (b != null && !b.isRecycled() && b.getHeight() > 0) {
                return (float) b.getWidth() / b.getHeight();
            }
        }
        if (mRatio > 0) {
            return mRatio;
        }
        // With no chosen ratio the canvas fills the area; a zero height gives 1 instead of
        // dividing by zero.
        return mHeight > 0 ? (float) mWidth / mHeight : 1f;
    }

    /**
     * The collage's rect in view coordinates: the canvas ratio fitted and centred in the area.
     */
    public RectF getContentRect() {
        RectF rect = new RectF();
        // An unmeasured area gives an empty rect, which layout, drawing and saving treat as
        // nothing to do.
        if (mWidth <= 0 || mHeight <= 0) {
            return rect;
        }
        float ratio = getCanvasRatio();
        // Fit by width first, then by height if too tall: in a 1000 x 800 area a ratio of 1 gives
        // h 1000 > 800, so the rect is 800 x 800 at left 100, top 0.
        float w = mWidth;
        float h = w / ratio;
        if (h > mHeight) {
            h = mHeight;
            w = h * ratio;
        }
        rect.left = (mWidth - w) / 2f;
        rect.top = (mHeight - h) / 2f;
        rect.right = rect.left + w;
        rect.bottom = rect.top + h;
        return rect;
    }

    /**
     * Border in pixels is the fraction times MAX_BORDER times the shorter content side: 0.5 on 800
     * x 800 content gives 0.5 * 0.06 * 800 = 24. The original layout always has no border.
     */
    private float getBorderPx(RectF content) {
        float border = mBorder < 0 ? 0f : mBorder;
        if (mGridType == GRID_TYPE_ORIGINAL) {
            border = 0f;
        }
        return border * MAX_BORDER * Math.min(content.width(), content.height());
    }

    /**
     * Spacing in pixels grows as the value falls: 1 gives none, and 0.6 on 800 px gives 0.4 * 0.25
     * * 800 = 80, shared as 40 on each side of an inner edge. Values above 1 clamp to no spacing.
     */
    private float getSpacePx(RectF content) {
        float space = mSpace < 0 ? 1f : mSpace;
        return Math.max(0f, 1f - space) * MAX_SPACE * Math.min(content.width(), content.height());
    }

    /**
     * Recomputes every cell and the frame rect from the current size and settings; every setter
     * that changes geometry calls it.
     */
    private void layoutAll() {
        for (ImageItem item : mImages) {
            layoutImage(item);
        }
        if (mFrame != null) {
            mFrame.setRect(getContentRect());
        }
    }

    /**
     * Places a photo's cell in view coordinates: cell edges on the content's outline move in by
     * the border, inner edges by half the spacing; other polygons shrink about their centre.
     */
    void layoutImage(ImageItem item) {
        RectF content = getContentRect();
        PointF[] cell = item.getCell();
        Path path = new Path();
        RectF bounds = new RectF();
        // Before the area is measured, each item gets an empty path and empty bounds.
        if (content.isEmpty()) {
            item.setCellBounds(path, bounds);
            return;
        }
        float border = getBorderPx(content);
        float half = getSpacePx(content) / 2f;
        // Rectangles, and the null whole-content cell, use the bounding box of their points and
        // may round their corners; other polygons shrink about their centre.
        if (cell == null || isRectCell(cell)) {
            float l = 0, t = 0, r = 1, b = 1;
            if (cell != null) {
                l = 1;
                t = 1;
                r = 0;
                b = 0;
                for (PointF p : cell) {
                    l = Math.min(l, p.x);
                    t = Math.min(t, p.y);
                    r = Math.max(r, p.x);
                    b = Math.max(b, p.y);
                }
            }
            // An edge within 0.001 of the content outline moves in by the border and an inner edge
            // by half the spacing, so two neighbours leave a full spacing between them. With 800
            // px content at left 100, border 24 and half 40, a cell from x 0 to 0.5 spans 124 to
            // 460.
            bounds.set(content.left + l * content.width() + (l <= 0.001f ? border : half),
                    content.top + t * content.height() + (t <= 0.001f ? border : half),
                    content.left + r * content.width() - (r >= 0.999f ? border : half),
                    content.top + b * content.height() - (b >= 0.999f ? border : half));
            // Insets larger than the cell collapse it to a 1 x 1 rect at its centre, so the rect
            // never turns inside out.
            if (bounds.width() < 1 || bounds.height() < 1) {
                bounds.set(bounds.centerX(), bounds.centerY(), bounds.centerX() + 1, bounds.centerY() + 1);
            }
            // The radius value is a fraction of half the shorter side: 1 on a 200 x 100 cell gives
            // 50, which fully rounds the short ends.
            float radius = mCornerRadius > 0 ? mCornerRadius * Math.min(bounds.width(), bounds.height()) / 2f : 0f;
            path.addRoundRect(bounds, radius, radius, Path.Direction.CW);
        } else {
            // The centre is the average of the points, not the area centroid.
            float cx = 0, cy = 0;
            for (PointF p : cell) {
                cx += p.x;
                cy += p.y;
            }
            cx = content.left + cx / cell.length * content.width();
            cy = content.top + cy / cell.length * content.height();
            RectF raw = new RectF(Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE);
            for (PointF p : cell) {
                float x = content.left + p.x * content.width();
                float y = content.top + p.y * content.height();
                raw.union(x, y);
            }
            // Polygons get one uniform inset, the larger of border and half spacing, turned into a
            // scale factor: a 400 x 300 polygon with inset 40 gives min(320/400, 220/300) = 0.733.
            // The factor never drops below 0.1.
            float inset = Math.max(border, half);
            float s = Math.max(0.1f, Math.min((raw.width() - 2 * inset) / Math.max(1f, raw.width()),
                    (raw.height() - 2 * inset) / Math.max(1f, raw.height())));
            for (int i = 0; i < cell.length; i++) {
                float x = content.left + cell[i].x * content.width();
                float y = content.top + cell[i].y * content.height();
                x = cx + (x - cx) * s;
                y = cy + (y - cy) * s;
                if (i == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
            }
            path.close();
            // Bounds come from the shrunk path, so hit tests, decode sizes and masks all use the
            // polygon's box.
            path.computeBounds(bounds, true);
        }
        item.setCellBounds(path, bounds);
    }

    @Override
    public RectF getBounds() {
        return getContentRect();
    }

    @Override
    public boolean contains(float x, float y) {
        return getContentRect().contains(x, y);
    }

    /**
     * The photo under (x, y), or null.
     */
    public ImageItem findImage(float x, float y) {
        // Searching from the end finds the photo drawn last, on top, where cells overlap.
        for (int i = mImages.size() - 1; i >= 0; i--) {
            if (mImages.get(i).contains(x, y)) {
                return mImages.get(i);
            }
        }
        return null;
    }

    @Override
    public void draw(Canvas canvas) {
        RectF content = getContentRect();
        drawBackground(canvas, content);
        // The save and restore pair limits the shape clip to the photos; the frame is drawn after
        // restore and so is never cut by the shape.
        canvas.save();
        clipToFrameShape(canvas, content);
        for (int i = 0; i < mImages.size(); i++) {
            drawImage(canvas, i, null);
        }
        canvas.restore();
        if (mFrame != null) {
            mFrame.draw(canvas);
        }
    }

    /**
     * Draws photo i, with its selection when no bitmap is given (on screen), else that bitmap of
     * it; a cell with a mask keeps the photo only where the mask is opaque.
     */
    private void drawImage(Canvas canvas, int i, Bitmap bitmap) {
        ImageItem item = mImages.get(i);
        // Masks apply only when an overlay frame exists and the mask array covers index i.
        Bitmap mask = mFrame != null && mMaskBitmaps != null && i < mMaskBitmaps.length ? mMaskBitmaps[i] : null;
        // The mask needs its own layer, so DST_IN cuts only this photo's pixels and not the
        // background under them.
        int layer = mask != null ? canvas.saveLayer(item.getCellRect(), null) : -1;
        // A null bitmap means screen drawing through the item's own draw; a given bitmap is drawn
        // in the item's place when saving.
        if (bitmap == null) {
            item.draw(canvas);
        } else {
            item.drawWith(canvas, bitmap);
        }
        if (mask != null) {
            canvas.drawBitmap(mask, null, item.getCellRect(), mMaskPaint);
            // Restoring the layer composites the masked photo onto the canvas.
            canvas.restoreToCount(layer);
        }
    }

    /**
     * With a shape frame (type 1..14) the photos show only inside the shape; the background fills
     * the rest.
     */
    private void clipToFrameShape(Canvas canvas, RectF content) {
        if (mFrameType != 0) {
            // A null path from the factory leaves the canvas unclipped.
            Path shape = DrawableFactory.getFrameShapePath(mFrameType, content, mFrameScale);
            if (shape != null) {
                canvas.clipPath(shape);
            }
        }
    }

    private void drawBackground(Canvas canvas, RectF content) {
        if (content.isEmpty()) {
            return;
        }
        // A background drawable wins in modes 2, 8 and 16; it is clipped to the content because
        // ceil can round its bounds outward.
        if (mBgDrawable != null && (mBgMode == 2 || mBgMode == 8 || mBgMode == 16)) {
            mBgDrawable.setBounds((int) content.left, (int) content.top, (int) Math.ceil(content.right), (int) Math.ceil(content.bottom));
            canvas.save();
            canvas.clipRect(content);
            mBgDrawable.draw(canvas);
            canvas.restore();
            return;
        }
        // Blur mode without a drawable draws the cached blur of the first photo; with no photo
        // bitmap it falls through to the colour fill.
        if (mBgMode == 2) {
            Bitmap blur = getBlurBitmap();
            if (blur != null) {
                canvas.drawBitmap(blur, null, content, mBgPaint);
                return;
            }
        }
        // Mode 4 always fills white; other modes fill the chosen colour.
        mBgPaint.setColor(mBgMode == 4 ? Color.WHITE : mBgColor);
        canvas.drawRect(content, mBgPaint);
    }

    /**
     * The blurred background of blur mode: the first photo shrunk by the blur level and stretched
     * back (smooth scaling blurs it).
     */
    private Bitmap getBlurBitmap() {
        if (mBlurBitmap != null && !mBlurBitmap.isRecycled()) {
            return mBlurBitmap;
        }
        ImageItem first = getFirstImage();
        Bitmap src = first != null ? first.getBitmap() : null;
        if (src == null || src.isRecycled()) {
            return null;
        }
        // The shrink target side halves per level: level 0 gives 64, level 2 gives 16 and level 4
        // gives 4.
        int side = Math.max(4, 64 >> Math.max(0, Math.min(4, mBlurLevel)));
        // A 4000 x 3000 photo at level 2 shrinks to 16 x 12 and is scaled up 8 times to 128 x 96;
        // drawBackground then stretches that over the content rect.
        float s = (float) side / Math.max(src.getWidth(), src.getHeight());
        Bitmap small = Bitmap.createScaledBitmap(src, Math.max(1, (int) (src.getWidth() * s)),
                Math.max(1, (int) (src.getHeight() * s)), true);
        mBlurBitmap = Bitmap.createScaledBitmap(small, small.getWidth() * 8, small.getHeight() * 8, true);
        // createScaledBitmap can return its own input when the size is unchanged, so the small
        // bitmap is freed only when a new one was made.
        if (small != mBlurBitmap) {
            small.recycle();
        }
        return mBlurBitmap;
    }

    /**
     * Renders the collage into the save bitmap (which has the canvas ratio): background, each
     * photo decoded again at its size in the bitmap, the overlay frame. Progress goes from
     * startPct over spanPct.
     */
    public void drawToBitmap(Bitmap bitmap, PhotoGridManager.SaveCallback callback, float startPct, float spanPct) {
        RectF content = getContentRect();
        if (bitmap == null || content.isEmpty()) {
            return;
        }
        Context context = getContext();
        Canvas canvas = new Canvas(bitmap);
        // The canvas is scaled so the on-screen content rect maps onto the whole bitmap, and the
        // drawing code keeps using screen coordinates; an 800 px content into a 2400 px bitmap
        // gives 3, which also sizes the decodes.
        float scale = bitmap.getWidth() / content.width();
        canvas.scale(scale, bitmap.getHeight() / content.height());
        canvas.translate(-content.left, -content.top);
        drawBackground(canvas, content);
        canvas.save();
        clipToFrameShape(canvas, content);
        ISGPUFilter filter = GraphicsItemHelper2.getFilter();
        int n = mImages.size();
        for (int i = 0; i < n; i++) {
            ImageItem item = mImages.get(i);
            RectF cell = item.getCellRect();
            Bitmap full = null;
            // Each photo is decoded again at its cell size times scale, so the output uses more
            // pixels than the screen bitmaps; if decoding fails the screen bitmap is drawn
            // instead.
            if (context != null && !cell.isEmpty()) {
                full = BitmapLoader.decodeSampled(context, item.getSrcUri(),
                        Math.max(1, (int) (cell.width() * scale)), Math.max(1, (int) (cell.height() * scale)), 1);
            }
            if (full != null) {
                // A filter result that is a new bitmap replaces the decode, which is freed at
                // once.
                Bitmap filtered = filter.applyFilter(full);
                if (filtered != null && filtered != full) {
                    full.recycle();
                    full = filtered;
                }
            }
            drawImage(canvas, i, full != null ? full : item.getBitmap());
            // The decode is freed right after drawing, so only one full-size photo is held at a
            // time.
            if (full != null) {
                full.recycle();
            }
            if (callback != null) {
                // Photos share spanPct in n + 1 steps, the last one kept for the frame: startPct
                // 10, span 80 and 3 photos report 30, 50 and 70, then 90 at the end.
                callback.onProgress((int) (startPct + spanPct * (i + 1) / (n + 1)));
            }
        }
        canvas.restore();
        if (mFrame != null) {
            mFrame.draw(canvas);
        }
        if (callback != null) {
            callback.onProgress((int) (startPct + spanPct));
        }
    }

    /**
     * Unlike recycle, this also empties the photo list and the selection; the frame is left alone.
     */
    public void clearImages() {
        for (ImageItem item : mImages) {
            item.recycle();
        }
        mImages.clear();
        mSelectedIndex = -1;
        if (mBlurBitmap != null && !mBlurBitmap.isRecycled()) {
            mBlurBitmap.recycle();
        }
        mBlurBitmap = null;
    }

    /**
     * Frees every bitmap; the photos and cells stay, so reloadImages can decode them again.
     */
    @Override
    public void recycle() {
        for (ImageItem item : mImages) {
            item.recycle();
        }
        if (mFrame != null) {
            mFrame.recycle();
        }
        if (mBlurBitmap != null && !mBlurBitmap.isRecycled()) {
            mBlurBitmap.recycle();
        }
        mBlurBitmap = null;
    }

    public int getImageCount() {
        return mImages.size();
    }

    public List<ImageItem> getImages() {
        return mImages;
    }

    public ImageItem getFirstImage() {
        return mImages.isEmpty() ? null : mImages.get(0);
    }

    /**
     * The selected photo, or null.
     */
    public ImageItem getSelectedItem() {
        return mSelectedIndex >= 0 && mSelectedIndex < mImages.size() ? mImages.get(mSelectedIndex) : null;
    }

    /**
     * Selects photo index (kept through the next load).
     */
    public void setSelectedIndex(int index) {
        // The index is also saved in mFirstIndex so onLoaded selects it again after the next load;
        // an out-of-range index clears the selection.
        mFirstIndex = index;
        selectImage(index >= 0 && index < mImages.size() ? mImages.get(index) : null);
    }

    /**
     * True when a cell other than except still holds the placeholder of an empty template cell.
     */
    public boolean hasEmptyItem(ImageItem except) {
        for (ImageItem item : mImages) {
            // canOpenGallery is true for an item built as a placeholder.
            if (item != except && item.canOpenGallery()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Puts path in place of the selected photo's path (the grid is then loaded again).
     */
    public void setReplacePath(String path) {
        ImageItem selected = getSelectedItem();
        // The path list is edited at the selected photo's index; with no selection or a null path
        // nothing changes.
        int index = selected != null ? mImages.indexOf(selected) : -1;
        if (index >= 0 && index < mPaths.size() && path != null) {
            mPaths.set(index, path);
        }
    }

    public void selectImage(ImageItem item) {
        for (ImageItem image : mImages) {
            // Exactly one item, or none for null, ends up flagged as selected.
            image.setSelected(image == item);
        }
        mSelectedIndex = item == null ? -1 : mImages.indexOf(item);
    }

    /**
     * The grid's photo paths (the list itself: changes to it change the grid's paths).
     */
    public ArrayList<String> getImagePaths() {
        return mPaths;
    }

    /**
     * Exchanges the photos of two cells (their paths, bitmaps and crops; cells stay in place).
     */
    public void swapImages(ImageItem a, ImageItem b) {
        int i = mImages.indexOf(a);
        int j = mImages.indexOf(b);
        if (i < 0 || j < 0 || i == j) {
            return;
        }
        // New items keep each cell, mask and anchoring in place and take the other photo's path,
        // URI, placeholder flag, bitmap, mOriginal and crop; the old items are not recycled, as
        // their bitmaps now belong to the new ones.
        ImageItem na = new ImageItem(b.getPath(), b.getSrcUri(), i, a.getCell(), a.getMask(), b.canOpenGallery());
        ImageItem nb = new ImageItem(a.getPath(), a.getSrcUri(), j, b.getCell(), b.getMask(), a.canOpenGallery());
        na.setBitmap(b.getBitmap());
        nb.setBitmap(a.getBitmap());
        na.mOriginal = b.mOriginal;
        nb.mOriginal = a.mOriginal;
        na.setCropFilter(b.getCropFilter());
        nb.setCropFilter(a.getCropFilter());
        na.setAnchored(a.isAnchored());
        nb.setAnchored(b.isAnchored());
        mImages.set(i, na);
        mImages.set(j, nb);
        String p = mPaths.get(i);
        mPaths.set(i, mPaths.get(j));
        mPaths.set(j, p);
        // Both new items are laid out at once so their cell rects are valid before the next draw;
        // the selection is cleared because the selected item was replaced.
        layoutImage(na);
        layoutImage(nb);
        selectImage(null);
        mDirty = true;
    }

    /**
     * True when indexes of an earlier layout (selection) were saved to restore after a reload.
     */
    public boolean hasSavedLayout() {
        return !mLayoutDirty;
    }

    public void setFirstIndex(int index) {
        mFirstIndex = index;
    }

    public void setSecondIndex(int index) {
        mSecondIndex = index;
    }

    public int getSecondIndex() {
        return mSecondIndex;
    }

    public void setLayoutDirty(boolean dirty) {
        mLayoutDirty = dirty;
    }

    public boolean isLayoutDirty() {
        return mLayoutDirty;
    }

    /**
     * True when the grid is a single photo: its crop also drops the border and the user transform.
     */
    public boolean isCropApplied() {
        return mImages.size() == 1;
    }

    /**
     * The crop of one of the photos (from the crop screen), kept for the loads to come.
     */
    public void setCropFilter(ISCropFilter filter) {
        mCropFilter = filter;
    }

    public ISCropFilter getCropFilter() {
        return mCropFilter;
    }

    /**
     * Sets the outer border (0..1 of the largest border) used from the next layout on.
     */
    public void setPadding(float padding) {
        // Setting both fields makes the value take effect now and also survive onLoaded.
        mPadding = padding;
        mBorder = padding;
        layoutAll();
    }

    public void setBorder(float border) {
        mBorder = border;
        // A direct border drops any padding, so onLoaded does not overwrite it.
        mPadding = -1f;
        layoutAll();
    }

    public float getBorder() {
        return mBorder < 0 ? 0f : mBorder;
    }

    /**
     * Spacing value 0..1: 1 = no spacing, lower = wider gaps.
     */
    public void setSpace(float space) {
        mSpace = space;
        layoutAll();
    }

    public float getSpace() {
        return mSpace < 0 ? 1f : mSpace;
    }

    public void setCornerRadius(float radius) {
        mCornerRadius = radius;
        layoutAll();
    }

    public float getCornerRadius() {
        return mCornerRadius < 0 ? 0f : mCornerRadius;
    }

    /**
     * Canvas aspect width / height; 0 or less takes the whole shown area.
     */
    public void setRatio(float ratio) {
        mRatio = ratio;
        layoutAll();
    }

    public float getRatio() {
        return mRatio;
    }

    /**
     * 1 for a normal grid, 7 for the original (photo-aspect) layout.
     */
    public int getGridType() {
        return mGridType;
    }

    public void setGridType(int gridType) {
        mGridType = gridType;
        // Switching to 7 with one photo changes the canvas ratio to the photo's and removes the
        // border.
        layoutAll();
    }

    public FrameItem getFrame() {
        return mFrame;
    }

    /**
     * The shape frame type (0 none, 1..14) and its scale, set by the frame panel.
     */
    public int getFrameType() {
        return mFrameType;
    }

    public void setFrameType(int frameType) {
        // Read at the next draw by clipToFrameShape; the cell layout does not change.
        mFrameType = frameType;
    }

    public float getFrameScale() {
        return mFrameScale;
    }

    public void setFrameScale(float frameScale) {
        mFrameScale = frameScale;
    }

    public PointF[][] getCells() {
        return mCells;
    }

    /**
     * The layout panel: gives the same photos the cells of another layout and lays them out
     * again; each photo is fitted to its new cell.
     */
    public void setCells(PointF[][] cells) {
        mCells = cells;
        for (int i = 0; i < mImages.size(); i++) {
            ImageItem item = mImages.get(i);
            // Same cell choice as loadGridContent: photos past the end of cells take the last one.
            PointF[] cell = cells != null && cells.length > 0 ? cells[Math.min(i, cells.length - 1)] : null;
            item.setCell(cell);
            // Anchoring is worked out again because the new cell may not be a rectangle.
            item.setAnchored(item.getMask() != null || !isRectCell(cell));
            item.applyFit();
        }
        layoutAll();
    }

    /**
     * The background picture of gradient (8), pattern (16) and photo-blur (2) backgrounds,
     * built by BackgroundPresenter; null draws the colour (or the first photo's blur).
     */
    private android.graphics.drawable.Drawable mBgDrawable;

    public void setBackgroundDrawable(android.graphics.drawable.Drawable drawable) {
        mBgDrawable = drawable;
    }

    public android.graphics.drawable.Drawable getBackgroundDrawable() {
        return mBgDrawable;
    }

    public int getBackgroundMode() {
        return mBgMode;
    }

    public void setBackgroundMode(int mode) {
        // Nothing is rebuilt here; the next draw reads the mode.
        mBgMode = mode;
    }

    public int getBackgroundColor() {
        return mBgColor;
    }

    public void setBackgroundColor(int color) {
        mBgColor = color;
    }

    public int getBlurLevel() {
        return mBlurLevel;
    }

    public void setBlurLevel(int level) {
        mBlurLevel = level;
        // Dropping the cache makes the next blur draw build it again at the new level.
        mBlurBitmap = null;
    }

    /**
     * A blur background (of a photo or a custom picture): the Background menu opens its panel,
     * which shows blur (mode 2) when it is given no mode.
     */
    public boolean hasCustomBackground() {
        return mBgMode == 2;
    }

    public void setSwapEnabled(boolean enabled) {
        mSwapEnabled = enabled;
    }

    public boolean isSwapEnabled() {
        return mSwapEnabled;
    }

    public void setDragEnabled(boolean enabled) {
        mDragEnabled = enabled;
    }

    public boolean isDragEnabled() {
        return mDragEnabled;
    }
}
