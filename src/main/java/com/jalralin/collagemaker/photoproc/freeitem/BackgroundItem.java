/*
 * One background object holds the settings (type, colour, drawable, image URI, blur level and
 * source) and two lazily filled bitmap caches. drawBackground picks the content by type and falls
 * back to white whenever that content is missing or fails to load; draw uses the size from setup,
 * while refresh paints into the bitmap given to setBitmap. The image cache is keyed on URI and
 * size, the blur cache on the source bitmap's identity and the level, and release drops both.
 * copyState and copyFrom move only the settings.
 */
package com.jalralin.collagemaker.photoproc.freeitem;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.jalralin.baseutils.utils.LogUtils;

/**
 * The free collage's background, drawn under the photos over the whole canvas: a colour, a
 * drawable (gradient or pattern), an image, or a blurred copy of one of the photos. It is a
 * FreeItem so the editor can take it as its current item; it is not in the item list.
 */
public final class BackgroundItem extends FreeItem {
    public static final int TYPE_COLOR = 0;
    public static final int TYPE_DRAWABLE = 1;
    public static final int TYPE_BLUR = 2;
    public static final int TYPE_IMAGE = 3;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    private int type = TYPE_COLOR;
    private int color = Color.WHITE;
    private Drawable drawable;
    /**
     * -1 means no list entry is selected; setColor resets it to -1.
     */
    private int position = -1;
    private Uri imageUri;
    /**
     * -1 means no level chosen; getBlur then uses level 1.
     */
    private int blurLevel = -1;
    private String name = "White";
    private boolean locked;
    private String packageId;
    /** The photo the blur is made from; null takes none. */
    private FreeItem blurSource;

    private Bitmap imageCache;
    private Uri imageCacheUri;
    private Bitmap blurCache;
    private Bitmap blurCacheSource;
    /**
     * -2 matches no level getBlur can compute, which is always 0 or more, so the first call always
     * builds the blur.
     */
    private int blurCacheLevel = -2;

    private Bitmap target;
    private float setupScale = 1f;

    public BackgroundItem() {
        super(null);
    }

    /**
     * Sets the canvas (output) size and scale of the next drawing pass.
     */
    public void setup(int width, int height, float scale) {
        canvasWidth = width;
        canvasHeight = height;
        // The item size and the canvas size are set to the same values, because the background
        // covers the whole canvas.
        this.width = width;
        this.height = height;
        setupScale = scale;
    }

    /**
     * The bitmap refresh() draws the background into (the save pass's canvas).
     */
    @Override
    public void setBitmap(Bitmap target) {
        this.target = target;
    }

    /**
     * Draws the background into the bitmap given by setBitmap, if any.
     */
    public void refresh() {
        // A Canvas needs a mutable bitmap, so a recycled or immutable target is skipped without
        // drawing.
        if (target != null && !target.isRecycled() && target.isMutable()) {
            Canvas canvas = new Canvas(target);
            drawBackground(canvas, target.getWidth(), target.getHeight());
        }
    }

    @Override
    public void draw(Canvas canvas) {
        drawBackground(canvas, canvasWidth, canvasHeight);
    }

    /**
     * Draws over (0, 0, width, height) of the canvas.
     */
    public void drawBackground(Canvas canvas, int width, int height) {
        if (width <= 0 || height <= 0) {
            return;
        }
        switch (type) {
            case TYPE_DRAWABLE:
                if (drawable != null) {
                    // Painting white first shows through the transparent parts of a gradient or
                    // pattern.
                    canvas.drawColor(Color.WHITE);
                    drawable.setBounds(0, 0, width, height);
                    drawable.draw(canvas);
                    return;
                }
                break;
            case TYPE_IMAGE:
                Bitmap image = getImage(Math.max(width, height));
                if (image != null) {
                    drawCentreCrop(canvas, image, width, height);
                    return;
                }
                break;
            case TYPE_BLUR:
                Bitmap blur = getBlur();
                if (blur != null) {
                    drawCentreCrop(canvas, blur, width, height);
                    return;
                }
                break;
            default:
                break;
        }
        // Reached for TYPE_COLOR and for any type whose content is missing; those other types, and
        // unknown types, get white.
        canvas.drawColor(type == TYPE_COLOR ? color : Color.WHITE);
    }

    private void drawCentreCrop(Canvas canvas, Bitmap bitmap, int width, int height) {
        // The same cover scaling as DrawableFactory.drawCenterCrop, drawn with this item's
        // anti-aliasing paint.
        float scale = Math.max((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        float w = bitmap.getWidth() * scale;
        float h = bitmap.getHeight() * scale;
        RectF dst = new RectF((width - w) / 2f, (height - h) / 2f, (width + w) / 2f, (height + h) / 2f);
        canvas.drawBitmap(bitmap, null, dst, paint);
    }

    private Bitmap getImage(int size) {
        if (imageUri == null) {
            return null;
        }
        // The cache is reused while the URI matches and its longest side is at least half the
        // request: a 1000 px cache serves a 1920 px request but not a 2100 px one.
        if (imageCache != null && !imageCache.isRecycled() && imageUri.equals(imageCacheUri)
                && Math.max(imageCache.getWidth(), imageCache.getHeight()) * 2 >= size) {
            return imageCache;
        }
        Bitmap bitmap = FreeBitmapUtils.decodeBitmap(imageUri.toString(), size,
                new BitmapFactory.Options(), true);
        // On failure the old cache stays in place and the caller falls back to white.
        if (bitmap == null) {
            LogUtils.log("BackgroundItem", "cannot decode background " + imageUri);
            return null;
        }
        imageCache = bitmap;
        imageCacheUri = imageUri;
        return bitmap;
    }

    private Bitmap getBlur() {
        FreeItem source = blurSource;
        Bitmap photo = source != null ? source.getBitmap() : null;
        // A missing source item or a null or recycled photo gives null, so the background paints
        // white.
        if (photo == null || photo.isRecycled()) {
            return null;
        }
        int level = blurLevel < 0 ? 1 : blurLevel;
        // The source is compared by identity, so a new bitmap on the source item rebuilds the blur
        // even at the same level.
        if (blurCache != null && !blurCache.isRecycled() && blurCacheSource == photo
                && blurCacheLevel == level) {
            return blurCache;
        }
        blurCache = blur(photo, level);
        blurCacheSource = photo;
        blurCacheLevel = level;
        return blurCache;
    }

    /**
     * A small blurred copy: the photo shrunk to 64..128 px then box-blurred three times with a
     * radius growing with the level (0..4 give 1..5 px).
     */
    static Bitmap blur(Bitmap photo, int level) {
        int longest = Math.max(photo.getWidth(), photo.getHeight());
        // Level 0 aims for 128 px on the long side and each level takes 16 px off, down to 64 px
        // at level 4. Example: a 3000 x 2000 photo at level 1 has target 112, so the copy is 112 x
        // 75. The scale is capped at 1, so a photo that is already small is not enlarged.
        int target = 128 - level * 16;
        float scale = Math.min(1f, (float) target / longest);
        int w = Math.max(1, Math.round(photo.getWidth() * scale));
        int h = Math.max(1, Math.round(photo.getHeight() * scale));
        Bitmap small = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        new Canvas(small).drawBitmap(photo, null, new Rect(0, 0, w, h),
                new Paint(Paint.FILTER_BITMAP_FLAG));
        int[] pixels = new int[w * h];
        small.getPixels(pixels, 0, w, 0, 0, w, h);
        int radius = level + 1;
        // Three rounds of horizontal plus vertical box passes approach a Gaussian-like softness,
        // and stay cheap on the tiny copy.
        for (int pass = 0; pass < 3; pass++) {
            pixels = boxBlur(pixels, w, h, radius, true);
            pixels = boxBlur(pixels, w, h, radius, false);
        }
        small.setPixels(pixels, 0, w, 0, 0, w, h);
        // The result stays small; drawCentreCrop stretches it to the canvas at draw time.
        return small;
    }

    private static int[] boxBlur(int[] in, int w, int h, int radius, boolean horizontal) {
        int[] out = new int[in.length];
        int lines = horizontal ? h : w;
        int length = horizontal ? w : h;
        for (int line = 0; line < lines; line++) {
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                // The window is cut at the line ends, not padded, so n shrinks there: with radius
                // 2, the first pixel averages only pixels 0..2 (n = 3).
                for (int k = Math.max(0, i - radius); k <= Math.min(length - 1, i + radius); k++) {
                    int c = horizontal ? in[line * w + k] : in[k * w + line];
                    a += c >>> 24;
                    r += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                    n++;
                }
                int index = horizontal ? line * w + i : i * w + line;
                // Each channel is averaged on its own, truncated by integer division, and packed
                // back into one pixel.
                out[index] = ((a / n) << 24) | ((r / n) << 16) | ((g / n) << 8) | (b / n);
            }
        }
        return out;
    }

    public void setColor(int color) {
        // Switching type keeps the drawable and the image URI, so only type decides what is drawn.
        type = TYPE_COLOR;
        this.color = color;
        position = -1;
    }

    public void setDrawable(int position, Drawable drawable) {
        type = TYPE_DRAWABLE;
        this.position = position;
        this.drawable = drawable;
    }

    public void setImage(int position, Uri uri) {
        type = TYPE_IMAGE;
        this.position = position;
        this.imageUri = uri;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        // The value is not checked; anything outside the four types draws white.
        this.type = type;
    }

    public int getColor() {
        return color;
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public int getPosition() {
        return position;
    }

    public Uri getImageUri() {
        return imageUri;
    }

    public int getBlurLevel() {
        return blurLevel;
    }

    public void setBlurLevel(int blurLevel) {
        this.blurLevel = blurLevel;
    }

    public FreeItem getBlurSource() {
        return blurSource;
    }

    public void setBlurSource(FreeItem blurSource) {
        this.blurSource = blurSource;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public String getPackageId() {
        return packageId;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    public float getSetupScale() {
        return setupScale;
    }

    /**
     * A copy of the settings (not the caches), for the editor's snapshot.
     */
    public BackgroundItem copyState() {
        BackgroundItem copy = new BackgroundItem();
        copy.copyFrom(this);
        return copy;
    }

    public void copyFrom(BackgroundItem other) {
        type = other.type;
        color = other.color;
        // The drawable and the blur source are shared between the two items, not duplicated;
        // caches, target, sizes and setupScale are not copied.
        drawable = other.drawable;
        position = other.position;
        imageUri = other.imageUri;
        blurLevel = other.blurLevel;
        name = other.name;
        locked = other.locked;
        packageId = other.packageId;
        blurSource = other.blurSource;
    }

    /**
     * Drops the cached image and blur.
     */
    public void release() {
        // References are dropped but the bitmaps are not recycled here; the next draw rebuilds
        // what it needs.
        imageCache = null;
        imageCacheUri = null;
        blurCache = null;
        blurCacheSource = null;
        blurCacheLevel = -2;
        target = null;
    }
}
