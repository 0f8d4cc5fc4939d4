/*
 * Holds one photo placed in a grid cell and maps its bitmap to view pixels. The container's layout
 * passes in the cell's path and rect through setCellBounds. Drawing then clips to that path and
 * applies one matrix built in this order: centre the source (crop) rect on the origin, scale by
 * the fit factor with the mirror sign, apply the user matrix mMatrix, and move to the cell centre.
 * load decodes into mOriginal and runs the collage filter into mBitmap, and applyFilter and
 * recycle free only the bitmaps that are not shared. The rotation angle is a cached degree value
 * kept beside mMatrix and re-read from it after touch rotations or restored transforms.
 */
package com.jalralin.collagemaker.photoproc.graphicsitems;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.net.Uri;

import com.jalralin.collagemaker.filter.ISCropFilter;
import com.jalralin.collagemaker.filter.ISGPUFilter;

/**
 * A photo in one cell of the grid. The cell is a polygon in 0..1 units of the collage content
 * rect. The photo is drawn clipped to the cell: scaled to fill the cell (fit type 1), to fit inside
 * it (2) or, for the "original" layout (7), to fill a canvas of the photo's own aspect; then mirrored
 * and moved by the user transform (mMatrix, view pixels about the cell centre).
 */
public class ImageItem extends GraphicItem {
    /** Image type of a photo in a grid cell. */
    public static final int TYPE_GRID = 1;

    private final String mPath;
    private final Uri mSrcUri;
    private final int mItemIndex;
    /**
     * Polygon of the cell, kept by reference as passed to the constructor or setCell.
     */
    private PointF[] mCell;
    private String mMask;
    /**
     * Cell outline and its bounds in view coordinates, filled by setCellBounds; while the rect is
     * empty, drawing is skipped and the base matrix is the identity.
     */
    private final Path mCellPath = new Path();
    private final RectF mCellRect = new RectF();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint mSelectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mFitType = 1;
    /**
     * Copied into mFitType by applyFit; setting it alone changes nothing on screen.
     */
    private int mScaleMode = 1;
    private boolean mMirrorH;
    private boolean mMirrorV;
    /**
     * Cached rotation in degrees within [0, 360), kept in step with mMatrix by rotate, applyFit
     * and updateRotateAngle; scale and translate leave it unchanged.
     */
    private float mRotateAngle;
    private float mPadding;
    private ISCropFilter mCropFilter;
    private final CropInfo mCropInfo = new CropInfo();
    /**
     * Reused snapshot of mMatrix's nine values, refilled by updateMatrix and getTransformInfo.
     */
    private final TransformInfo mTransformInfo = new TransformInfo();
    private boolean mAnchored;
    private boolean mDefaultImage;
    /**
     * Either a scaled copy or mBitmap itself (for small photos), so the recycle code checks
     * identity before freeing it.
     */
    private Bitmap mThumbnail;
    /** The photo as decoded; the shown bitmap is this one through the collage's filter. */
    Bitmap mOriginal;
    /** Set when a store template placed this photo. */
    public boolean templateApplied;

    /**
     * The cell array is stored as given, not copied; the selection outline paint is configured
     * once here.
     */
    public ImageItem(String path, Uri uri, int index, PointF[] cell, String mask, boolean defaultImage) {
        mPath = path;
        mSrcUri = uri;
        mItemIndex = index;
        mCell = cell;
        mMask = mask;
        mDefaultImage = defaultImage;
        mSelectPaint.setStyle(Paint.Style.STROKE);
        mSelectPaint.setColor(0xFFFF4E6A);
        mSelectPaint.setStrokeWidth(4f);
    }

    public String getPath() {
        return mPath;
    }

    public Uri getSrcUri() {
        return mSrcUri;
    }

    public int getItemIndex() {
        return mItemIndex;
    }

    /**
     * 1 for a photo in a grid cell.
     */
    public int getImageType() {
        return TYPE_GRID;
    }

    public PointF[] getCell() {
        return mCell;
    }

    public void setCell(PointF[] cell) {
        mCell = cell;
    }

    public String getMask() {
        return mMask;
    }

    /**
     * 1 fill, 2 inside, 7 original.
     */
    public int getFitType() {
        return mFitType;
    }

    public void setFitType(int fitType) {
        mFitType = fitType;
    }

    public void setScaleMode(int scaleMode) {
        mScaleMode = scaleMode;
    }

    public int getScaleMode() {
        return mScaleMode;
    }

    /**
     * Takes the scale mode as the fit type and drops the user transform, so the photo sits
     * centred in its cell again.
     */
    public void applyFit() {
        // The angle is zeroed with the matrix so getRotateAngle does not report a rotation the
        // reset matrix no longer has.
        mFitType = mScaleMode;
        mMatrix.reset();
        mRotateAngle = 0;
    }

    /**
     * A photo is anchored when its cell is not a plain rectangle (a template mask cell), so the
     * fit toggle follows the mode rather than the current type.
     */
    public boolean isAnchored() {
        return mAnchored;
    }

    public void setAnchored(boolean anchored) {
        mAnchored = anchored;
    }

    /**
     * True for the placeholder of an empty template cell: tapping it opens the gallery.
     */
    public boolean canOpenGallery() {
        return mDefaultImage;
    }

    public void setMirrorH(boolean mirror) {
        mMirrorH = mirror;
    }

    public void setMirrorV(boolean mirror) {
        mMirrorV = mirror;
    }

    public boolean isMirrorH() {
        return mMirrorH;
    }

    public boolean isMirrorV() {
        return mMirrorV;
    }

    @Override
    public boolean isFlipHorizontal() {
        return mMirrorH;
    }

    @Override
    public void setFlipHorizontal(boolean flip) {
        mMirrorH = flip;
    }

    public float getRotateAngle() {
        return mRotateAngle;
    }

    /**
     * Reads the rotation back from the user matrix (after free rotation by touch).
     */
    public void updateRotateAngle() {
        float[] v = new float[9];
        mMatrix.getValues(v);
        // For a rotation combined with uniform scale, atan2(skewY, scaleX) is the angle: after
        // postRotate(90) scaleX is about 0 and skewY is positive, giving 90; a rotation of -90
        // gives -90, which the next step turns into 270.
        mRotateAngle = (float) Math.toDegrees(Math.atan2(v[Matrix.MSKEW_Y], v[Matrix.MSCALE_X]));
        if (mRotateAngle < 0) {
            mRotateAngle += 360f;
        }
    }

    /**
     * Rotates the photo about its cell centre.
     */
    @Override
    public void rotate(float degrees) {
        // mMatrix acts in coordinates whose origin is the cell centre, because getDrawMatrix adds
        // the centre translation after it, so rotating about (0, 0) pivots on the cell centre.
        mMatrix.postRotate(degrees);
        // Java's % keeps the dividend's sign, hence the double modulo: angle 30 rotated by -45
        // gives -15 % 360 = -15, then +360 = 345, then % 360 = 345.
        mRotateAngle = ((mRotateAngle + degrees) % 360f + 360f) % 360f;
    }

    /**
     * Zooms the photo about its cell centre.
     */
    @Override
    public void scale(float factor) {
        mMatrix.postScale(factor, factor);
    }

    /**
     * The user transform (rotation, zoom, move), relative to the cell centre.
     */
    @Override
    public Matrix getMatrix() {
        return mMatrix;
    }

    /**
     * Keeps the transform info in step with the user matrix.
     */
    public void updateMatrix() {
        // Refreshes the value snapshot and re-derives the angle, so both match mMatrix after a
        // touch edit.
        mMatrix.getValues(mTransformInfo.values);
        updateRotateAngle();
    }

    public void setPadding(float padding) {
        mPadding = padding;
    }

    public float getPadding() {
        return mPadding;
    }

    public void setCropFilter(ISCropFilter filter) {
        mCropFilter = filter;
        // The crop matrix is copied from the filter; a null filter resets it to the identity.
        mCropInfo.setMatrix(filter != null ? filter.getMatrix() : null);
    }

    public ISCropFilter getCropFilter() {
        return mCropFilter;
    }

    public CropInfo getCropInfo() {
        return mCropInfo;
    }

    public TransformInfo getTransformInfo() {
        // The returned object is shared and refilled on every call, so a caller that must keep the
        // values should take getMatrixValue's copy.
        mMatrix.getValues(mTransformInfo.values);
        return mTransformInfo;
    }

    /**
     * Sets the user transform from 9 matrix values, then moves by (dx, dy) and scales by scale,
     * for a canvas of width × height. With reset the rotation angle is read back from the values.
     */
    public void applyTransform(float[] values, float dx, float dy, float scale, int width, int height, boolean reset) {
        // Values of any other length are ignored and the translate and scale below act on the
        // existing matrix.
        if (values != null && values.length == 9) {
            mMatrix.setValues(values);
        }
        mMatrix.postTranslate(dx, dy);
        if (scale != 1f) {
            // The scale is applied after the move and about the cell centre, so it scales the
            // translation too: dx 10 with scale 2 leaves a translation of 20.
            mMatrix.postScale(scale, scale);
        }
        setWidth(width);
        setHeight(height);
        if (reset) {
            updateRotateAngle();
        }
    }

    /**
     * Recomputes the cell bounds from the container's current layout.
     */
    public void refreshBounds() {
        // Does nothing unless the helper's container is a GridContainerItem.
        GraphicItem container = GraphicsItemHelper.getInstance().gridContainer;
        if (container instanceof GridContainerItem) {
            ((GridContainerItem) container).layoutImage(this);
        }
    }

    /**
     * Sets the cell's place in view coordinates (called by the container's layout).
     */
    void setCellBounds(Path path, RectF rect) {
        // Copies are taken, so later changes to the caller's path or rect do not move the cell.
        mCellPath.set(path);
        mCellRect.set(rect);
    }

    public RectF getCellRect() {
        // A copy, so callers cannot change the stored cell bounds.
        return new RectF(mCellRect);
    }

    public Path getCellPath() {
        return mCellPath;
    }

    /**
     * The base placement of the bitmap in its cell, before the user transform: the crop, the
     * fit scale about the cell centre and the mirror.
     */
    private Matrix getBaseMatrix(Bitmap bitmap) {
        Matrix m = new Matrix();
        if (bitmap == null || mCellRect.isEmpty()) {
            return m;
        }
        RectF src = getSourceRect(bitmap);
        // Worked example: cell 400×300 and source 800×400 give sx 0.5 and sy 0.75; fit type 2
        // takes 0.5 (400×200, the photo fits with bands), and any other type takes 0.75 (600×300,
        // the cell is covered and the overflow is clipped).
        float sx = mCellRect.width() / src.width();
        float sy = mCellRect.height() / src.height();
        float s = mFitType == 2 ? Math.min(sx, sy) : Math.max(sx, sy);
        // Centring the source on the origin first makes the scale and the mirror pivot on the
        // source centre; a negative scale factor mirrors about it.
        m.postTranslate(-src.centerX(), -src.centerY());
        m.postScale(mMirrorH ? -s : s, mMirrorV ? -s : s);
        return m;
    }

    /**
     * The part of the bitmap shown: all of it, or the crop rect (0..1 units) of the crop filter.
     */
    private RectF getSourceRect(Bitmap bitmap) {
        RectF src = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF crop = mCropFilter != null ? mCropFilter.getCropRect() : null;
        // An empty or inverted crop rect is ignored and the whole bitmap is used.
        if (crop != null && crop.width() > 0 && crop.height() > 0) {
            // Crop fractions become pixels: (0.25, 0, 0.75, 1) on an 800×400 bitmap gives 200..600
            // by 0..400.
            src.set(crop.left * bitmap.getWidth(), crop.top * bitmap.getHeight(),
                    crop.right * bitmap.getWidth(), crop.bottom * bitmap.getHeight());
        }
        return src;
    }

    /**
     * The full matrix from bitmap pixels to view coordinates.
     */
    public Matrix getDrawMatrix() {
        return getDrawMatrix(mBitmap);
    }

    private Matrix getDrawMatrix(Bitmap bitmap) {
        Matrix m = getBaseMatrix(bitmap);
        // Order matters: base placement, then the user transform about the cell centre, then the
        // move to the cell centre in the view.
        m.postConcat(mMatrix);
        m.postTranslate(mCellRect.centerX(), mCellRect.centerY());
        return m;
    }

    @Override
    public RectF getBounds() {
        return new RectF(mCellRect);
    }

    @Override
    public boolean contains(float x, float y) {
        // The rect test rejects most points cheaply before a region is built.
        if (!mCellRect.contains(x, y)) {
            return false;
        }
        android.graphics.Region clip = new android.graphics.Region();
        // The region bounds are widened by a pixel on each side because the int casts truncate the
        // rect edges and could cut off the path's border.
        android.graphics.Region bounds = new android.graphics.Region((int) mCellRect.left - 1,
                (int) mCellRect.top - 1, (int) mCellRect.right + 1, (int) mCellRect.bottom + 1);
        clip.setPath(mCellPath, bounds);
        return clip.contains((int) x, (int) y);
    }

    @Override
    public void draw(Canvas canvas) {
        drawWith(canvas, mBitmap);
        if (mSelected) {
            // Drawn after drawWith has restored the canvas, so the outline uses plain view
            // coordinates and is not transformed or clipped.
            canvas.drawPath(mCellPath, mSelectPaint);
        }
    }

    /**
     * Draws the given bitmap of this photo (the screen one or a larger one for saving) clipped to
     * the cell.
     */
    void drawWith(Canvas canvas, Bitmap bitmap) {
        // A recycled bitmap cannot be drawn, and an empty cell has nowhere to draw.
        if (bitmap == null || bitmap.isRecycled() || mCellRect.isEmpty()) {
            return;
        }
        canvas.save();
        // The cell clip is set in view coordinates before the concat; the clipRect after it is in
        // bitmap pixels, so only the cropped part of the bitmap appears.
        canvas.clipPath(mCellPath);
        canvas.concat(getDrawMatrix(bitmap));
        canvas.clipRect(getSourceRect(bitmap));
        canvas.drawBitmap(bitmap, 0, 0, mPaint);
        canvas.restore();
    }

    /**
     * A small copy of the photo (for the blur background thumbnails).
     */
    public Bitmap getThumbnail() {
        if ((mThumbnail == null || mThumbnail.isRecycled()) && mBitmap != null && !mBitmap.isRecycled()) {
            // The longest side is brought to 120 px: 1200×800 gives s = 0.1 and a 120×80
            // thumbnail; a photo already that small is shared rather than copied.
            float s = 120f / Math.max(mBitmap.getWidth(), mBitmap.getHeight());
            if (s < 1f) {
                mThumbnail = Bitmap.createScaledBitmap(mBitmap, Math.max(1, (int) (mBitmap.getWidth() * s)),
                        Math.max(1, (int) (mBitmap.getHeight() * s)), true);
            } else {
                mThumbnail = mBitmap;
            }
        }
        return mThumbnail;
    }

    /**
     * Decodes the photo sampled to at least reqWidth × reqHeight pixels (sampleBoost > 1 decodes
     * smaller, after an out-of-memory error).
     */
    boolean load(Context context, int reqWidth, int reqHeight, int sampleBoost) {
        Bitmap bitmap = BitmapLoader.decodeSampled(context, mSrcUri, reqWidth, reqHeight, sampleBoost);
        // On a failed decode the current bitmaps are kept and false is returned.
        if (bitmap == null) {
            return false;
        }
        mThumbnail = null;
        // Frees the previous bitmaps before the new decode is installed as both original and shown
        // bitmap.
        recycle();
        mOriginal = bitmap;
        mBitmap = bitmap;
        // The shown bitmap is rebuilt from the new original with the collage's current filter.
        applyFilter(GraphicsItemHelper2.getFilter());
        return true;
    }

    /** The photo as decoded, before the filter. */
    public Bitmap getOriginal() {
        // Falls back to mBitmap when no separate original is held.
        return mOriginal != null && !mOriginal.isRecycled() ? mOriginal : mBitmap;
    }

    /** Shows the decoded photo through this filter. */
    public void applyFilter(ISGPUFilter filter) {
        Bitmap original = getOriginal();
        if (original == null || original.isRecycled()) {
            return;
        }
        Bitmap shown = filter.applyFilter(original);
        // The old shown bitmap is freed only when it is neither the original nor the new result;
        // if the filter returns its input, shown equals original and nothing is freed.
        if (mBitmap != null && mBitmap != original && mBitmap != shown && !mBitmap.isRecycled()) {
            mBitmap.recycle();
        }
        mOriginal = original;
        mBitmap = shown;
        // Cleared so the next getThumbnail rebuilds it from the new shown bitmap.
        mThumbnail = null;
    }

    @Override
    public void recycle() {
        // A thumbnail or original that is the same object as mBitmap is not freed here, so a
        // shared bitmap is never recycled twice by this method.
        if (mThumbnail != null && mThumbnail != mBitmap && !mThumbnail.isRecycled()) {
            mThumbnail.recycle();
        }
        mThumbnail = null;
        if (mOriginal != null && mOriginal != mBitmap && !mOriginal.isRecycled()) {
            mOriginal.recycle();
        }
        mOriginal = null;
        super.recycle();
    }

    /**
     * The crop applied to the photo (from the crop screen): a matrix on the source bitmap.
     */
    public static final class CropInfo {
        private final Matrix mCropMatrix = new Matrix();

        public Matrix getMatrix() {
            return mCropMatrix;
        }

        void setMatrix(Matrix matrix) {
            if (matrix == null) {
                mCropMatrix.reset();
            } else {
                mCropMatrix.set(matrix);
            }
        }
    }

    /**
     * The user transform as 9 matrix values.
     */
    public static final class TransformInfo {
        final float[] values = new float[9];

        public float[] getMatrixValue() {
            // Returns a copy, so callers cannot alter the shared snapshot.
            return values.clone();
        }
    }
}
