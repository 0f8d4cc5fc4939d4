/*
 * Keeps one card's background settings plus the bitmap some modes need, and draws the background
 * and then the photo onto a canvas of any size. That bitmap is a cache: setBgMode, refresh and
 * resetBgBitmap drop it. updateBackground or drawBackground rebuild it from the mode, the blur
 * level, the custom or pattern uri, and the border item's preview photo. The blur level and
 * gradient position come from app preferences. displayWidth sets the preview scale that pattern
 * tiles are sized against when the card is drawn at another width.
 */
package com.jalralin.collagemaker.photoproc.glitems;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.jalralin.baseutils.utils.LogUtils;
import com.jalralin.collagemaker.activity.CollageMakerApplication;
import com.jalralin.collagemaker.appdata.AppPreferences;

/**
 * One batch card: a background and the photo of its {@link GlBorderItem}. Background modes:
 * 1 solid colour, 2 blur (of the card's own photo, or of a custom image when one is set),
 * 4 plain colour ("White"), 8 gradient drawable, 16 tiled pattern image. The card is drawn with
 * android.graphics at any size, so the preview and the saved file come from the same code.
 */
public final class GlItem extends GlBaseItem {
    private static final String TAG = "GlItem";

    private int displayWidth;
    private int displayHeight;
    private GlBorderItem borderItem;

    /**
     * Starts in mode 4, which fills with bgColor (white).
     */
    private int bgMode = 4;
    private int bgColor = Color.WHITE;
    private int blurLevel;
    private Uri patternUri;
    private Uri customUri;
    private Drawable bgDrawable;

    /** Blurred source (mode 2) or pattern tile (mode 16), built by updateBackground. */
    private Bitmap bgBitmap;

    private boolean bgLocked;
    private String bgPackageName;
    private String unlockIconUrl;

    public GlItem() {
        // The starting blur level is the stored preference, default 2.
        blurLevel = AppPreferences.getPrefs(CollageMakerApplication.getAppContext())
                .getInt("GlimageBgBlurLevel", 2);
    }

    public void setDisplayWidth(int displayWidth) {
        this.displayWidth = displayWidth;
    }

    public void setDisplayHeight(int displayHeight) {
        this.displayHeight = displayHeight;
    }

    public int getDisplayWidth() {
        return displayWidth;
    }

    public int getDisplayHeight() {
        return displayHeight;
    }

    public void setBorderItem(GlBorderItem borderItem) {
        this.borderItem = borderItem;
        markChanged();
    }

    public GlBorderItem getBorderItem() {
        return borderItem;
    }

    /** Called once the border item's photo is loaded: a blur of the own photo is built again. */
    public void refresh() {
        // Only a blur of the card's own photo depends on the newly loaded preview. A custom blur
        // or a pattern tile stays cached.
        if (bgMode == 2 && !isBlurBgCustom()) {
            resetBgBitmap();
        }
        updateBackground();
    }

    public int getBgMode() {
        return bgMode;
    }

    public void setBgMode(int bgMode) {
        // Switching mode drops the cached bitmap, because a blur and a pattern tile are not
        // interchangeable. Setting the same mode again keeps it.
        if (this.bgMode != bgMode) {
            resetBgBitmap();
        }
        this.bgMode = bgMode;
        markChanged();
    }

    public int getBgColor() {
        return bgColor;
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
        markChanged();
    }

    public int getBlurLevel() {
        return blurLevel;
    }

    public void setBlurLevel(int blurLevel) {
        // Clamped to 0..4, which GlItemUtils.blur turns into box radii 2..10.
        this.blurLevel = Math.max(0, Math.min(4, blurLevel));
        markChanged();
    }

    public Uri getPatternUri() {
        return patternUri;
    }

    public void setPatternUri(Uri patternUri) {
        this.patternUri = patternUri;
        markChanged();
    }

    public Uri getCustomUri() {
        return customUri;
    }

    public void setCustomUri(Uri customUri) {
        this.customUri = customUri;
        markChanged();
    }

    public Drawable getBgDrawable() {
        return bgDrawable;
    }

    public void setBgDrawable(Drawable bgDrawable) {
        this.bgDrawable = bgDrawable;
        markChanged();
    }

    /** Gradient chosen last in the batch background panel (stored by the presenter). */
    public int getGradientPosition() {
        return AppPreferences.getPrefs(CollageMakerApplication.getAppContext())
                .getInt("GlPatternGradientPosition", 0);
    }

    /** True when the blur background is made from a custom image rather than the card's photo. */
    public boolean isBlurBgCustom() {
        return customUri != null;
    }

    public void setBgLocked(boolean bgLocked) {
        this.bgLocked = bgLocked;
    }

    public boolean isBgLocked() {
        return bgLocked;
    }

    public void setBgPackageName(String bgPackageName) {
        this.bgPackageName = bgPackageName;
    }

    public String getBgPackageName() {
        return bgPackageName;
    }

    public void setUnlockIconUrl(String unlockIconUrl) {
        this.unlockIconUrl = unlockIconUrl;
    }

    public String getUnlockIconUrl() {
        return unlockIconUrl;
    }

    /**
     * Drops the built background bitmap; the next updateBackground builds it from the state. It is
     * not recycled: a card may be drawing it on the UI thread while a load rebuilds it.
     */
    public void resetBgBitmap() {
        bgBitmap = null;
    }

    /**
     * Builds the background bitmap the current mode needs, if it is not built yet: the blurred
     * photo or custom image (mode 2) or the pattern tile (mode 16). Colour and gradient modes need
     * none.
     */
    public void updateBackground() {
        // A built, unrecycled bitmap is kept as is. A new blur level or uri therefore shows only
        // after resetBgBitmap or a mode change.
        if (bgBitmap != null && !bgBitmap.isRecycled()) {
            return;
        }
        // Drops a recycled reference. If nothing can be built, bgBitmap stays null and drawing
        // falls back to bgColor.
        bgBitmap = null;
        if (bgMode == 2) {
            if (isBlurBgCustom()) {
                // A custom blur goes through the single shared entry in GlItemUtils, so cards with
                // the same uri and level get the same bitmap object.
                bgBitmap = GlItemUtils.blurBackground(customUri, blurLevel);
            } else {
                Bitmap photo = borderItem != null ? borderItem.getBitmap() : null;
                if (photo != null) {
                    // The border item's turn is passed so the blur stands the same way as the
                    // drawn photo.
                    bgBitmap = GlItemUtils.blur(photo, blurLevel,
                            borderItem != null ? borderItem.getRotation() : 0f);
                }
            }
        } else if (bgMode == 16 && patternUri != null) {
            bgBitmap = GlItemUtils.loadPattern(patternUri);
        }
        LogUtils.log(TAG, "updateBackground mode=" + bgMode + ", bgBitmap=" + bgBitmap);
    }

    /**
     * Draws the card at width x height: the background, then the photo in its cell. The photo is
     * the border item's preview unless another one (e.g. a full-size photo for saving) is given.
     */
    public void draw(Canvas canvas, int width, int height, Bitmap photo) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        // a card saved before its preview loaded blurs the photo it is given
        if (bgMode == 2 && !isBlurBgCustom() && (bgBitmap == null || bgBitmap.isRecycled()) && photo != null) {
            bgBitmap = GlItemUtils.blur(photo, blurLevel, borderItem != null ? borderItem.getRotation() : 0f);
        }
        drawBackground(canvas, width, height, paint);
        if (borderItem != null) {
            // A given photo replaces the preview for this draw only; the border item's own bitmap
            // is not touched.
            borderItem.draw(canvas, width, height, photo != null ? photo : borderItem.getBitmap(), paint);
        }
    }

    private void drawBackground(Canvas canvas, int width, int height, Paint paint) {
        // Modes 2 and 16 try to build a missing bitmap on every draw, so a decode that failed is
        // tried again each time.
        if ((bgMode == 2 || bgMode == 16) && (bgBitmap == null || bgBitmap.isRecycled())) {
            updateBackground();
        }
        // A local copy keeps this whole draw on one bitmap, even if the field is cleared or
        // rebuilt meanwhile.
        final Bitmap bgBitmap = this.bgBitmap;
        switch (bgMode) {
            case 2:
                if (bgBitmap != null && !bgBitmap.isRecycled()) {
                    // centre-crop the small blurred bitmap over the whole card
                    float scale = Math.max(width / (float) bgBitmap.getWidth(),
                            height / (float) bgBitmap.getHeight());
                    // Centre-crop example: a 100x75 blur on a 900x900 card scales by max(9, 12) =
                    // 12 to 1200x900 and is shifted by -150 in x.
                    Matrix m = new Matrix();
                    m.postScale(scale, scale);
                    m.postTranslate((width - bgBitmap.getWidth() * scale) / 2f,
                            (height - bgBitmap.getHeight() * scale) / 2f);
                    canvas.drawBitmap(bgBitmap, m, paint);
                } else {
                    canvas.drawColor(bgColor);
                }
                break;
            case 8:
                // Mode 8 stretches the gradient drawable over the whole card; without a drawable
                // it shows bgColor.
                if (bgDrawable != null) {
                    bgDrawable.setBounds(0, 0, width, height);
                    bgDrawable.draw(canvas);
                } else {
                    canvas.drawColor(bgColor);
                }
                break;
            case 16:
                if (bgBitmap != null && !bgBitmap.isRecycled()) {
                    // tiles keep the same size relative to the card in preview and saved file
                    BitmapShader shader = new BitmapShader(bgBitmap, Shader.TileMode.REPEAT,
                            Shader.TileMode.REPEAT);
                    if (displayWidth > 0) {
                        Matrix m = new Matrix();
                        // s is the output width over the display width. Saving at three times the
                        // preview width makes each tile three times larger. With displayWidth 0,
                        // tiles are drawn at their decoded size.
                        float s = width / (float) displayWidth;
                        m.setScale(s, s);
                        shader.setLocalMatrix(m);
                    }
                    // A copy of the paint carries the shader, so the paint later used for the
                    // photo stays without one.
                    Paint p = new Paint(paint);
                    p.setShader(shader);
                    canvas.drawRect(new RectF(0, 0, width, height), p);
                } else {
                    canvas.drawColor(bgColor);
                }
                break;
            default:
                // Modes 1 and 4, and any unknown value, fill the card with bgColor.
                canvas.drawColor(bgColor);
                break;
        }
    }
}
