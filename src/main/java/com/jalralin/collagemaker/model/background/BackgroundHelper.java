/*
 * Singleton that reads, writes and draws the grid collage's background. Getters prefer the live
 * GridContainerItem and fall back to AppPreferences under the single-photo or collage key. Setters
 * write to both, so the choice carries over to the next collage. The blur source is the custom
 * picture when customUri is set, otherwise the photo resolved by SelectedHolder. apply() reads
 * this state, builds a Drawable for blur, gradient or pattern, hands it to the collage and
 * refreshes the editor, so state changes take effect only once apply runs.
 */
package com.jalralin.collagemaker.model.background;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;

import com.jalralin.baseutils.utils.LogUtils;
import com.jalralin.collagemaker.appdata.AppPreferences;
import com.jalralin.collagemaker.photoproc.drawable.DrawableFactory;
import com.jalralin.collagemaker.photoproc.graphicsitems.GraphicsItemHelper;
import com.jalralin.collagemaker.photoproc.graphicsitems.GraphicsItemHelper2;
import com.jalralin.collagemaker.photoproc.graphicsitems.GridContainerItem;
import com.jalralin.collagemaker.photoproc.graphicsitems.ImageItem;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The grid collage's background: its mode (1 colour, 2 blur, 4 white, 8 gradient, 16 pattern),
 * colour, blur level and source (a photo of the collage or a custom picture), gradient and
 * pattern. The state lives in the collage (GridContainerItem) and in the preferences of the
 * single-photo or collage key; {@link #apply()} draws it into the collage.
 */
public final class BackgroundHelper {
    private static final String TAG = "BackgroundHelper";
    /**
     * Created on the first getInstance with the context given then; contexts passed later are
     * ignored.
     */
    private static BackgroundHelper instance;
    private final Context context;
    private final SelectedHolder selectedHolder = new SelectedHolder();
    /**
     * Held only in memory; the preferences record only whether custom mode is on.
     */
    private Uri customUri;

    private BackgroundHelper(Context context) {
        // Keeps the application context, so the singleton does not hold on to an activity.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized BackgroundHelper getInstance(Context context) {
        if (instance == null) {
            instance = new BackgroundHelper(context);
        }
        return instance;
    }

    private static GridContainerItem grid() {
        return GraphicsItemHelper2.getGridContainerItem();
    }

    private static boolean single() {
        return GraphicsItemHelper2.isSingleMode();
    }

    public int getBgType() {
        GridContainerItem grid = grid();
        // A mode of -1 from the collage means it has none set, so the stored preference decides.
        // The preference also decides when there is no collage.
        int mode = grid != null ? grid.getBackgroundMode() : -1;
        return mode != -1 ? mode : AppPreferences.getBackgroundMode(context, single());
    }

    public void setBgMode(int mode) {
        GridContainerItem grid = grid();
        if (grid != null) {
            grid.setBackgroundMode(mode);
        }
        // The preference is written even when there is no collage.
        AppPreferences.setBackgroundMode(context, mode, single());
    }

    public int getColor() {
        GridContainerItem grid = grid();
        // Unlike the mode, the collage's colour is used as it is whenever a collage exists.
        return grid != null ? grid.getBackgroundColor() : AppPreferences.getImageBgColor(context, single());
    }

    public void setColor(int color) {
        GridContainerItem grid = grid();
        if (grid != null) {
            grid.setBackgroundColor(color);
        }
        AppPreferences.setImageBgColor(context, color, single());
    }

    /** Blur level 0..4 of the collage, -1 without a collage. */
    public int getBlurLevel() {
        GridContainerItem grid = grid();
        return grid != null ? grid.getBlurLevel() : -1;
    }

    public void setBlurLevel(int level) {
        GridContainerItem grid = grid();
        // Negative levels are ignored, so the -1 from getBlurLevel can be passed back with no
        // effect. Nothing is written to the preferences here.
        if (grid != null && level >= 0) {
            grid.setBlurLevel(level);
        }
    }

    /** The blur level last chosen by the user (2 when none). */
    public int getLastBlur() {
        // Read straight from the pref "imageBgBlurLevel", with no single-photo or collage key, so
        // both modes share it.
        return AppPreferences.getPrefs(context).getInt("imageBgBlurLevel", 2);
    }

    /** The collage's photos, the possible blur sources. */
    public List<ImageItem> getBgItems() {
        GridContainerItem grid = grid();
        // A fresh empty list when there is no collage.
        return grid != null ? grid.getImages() : new ArrayList<ImageItem>();
    }

    public SelectedHolder getSelectedHolder() {
        return selectedHolder;
    }

    /** Takes this photo as the blur source (instead of the custom picture). */
    public void setSelectedItem(ImageItem item) {
        selectedHolder.item = item;
        // Clearing customUri is what lets SelectedHolder return a photo again.
        customUri = null;
        AppPreferences.setIsImageCustomMode(context, false);
    }

    /** The custom picture blurred as the background, null when a photo of the collage is used. */
    public Uri getCustomUri() {
        return customUri;
    }

    public void setCustomUri(Uri uri) {
        customUri = uri;
        // selectedHolder.item is left as it is, so clearing the custom picture brings back the
        // last picked photo if it is still in the collage.
        AppPreferences.setIsImageCustomMode(context, uri != null);
    }

    /** Position in the background list of the current background's cell, -1 when none. */
    public int getBackgroundIndex() {
        // Matches the stored id against the catalog's cell ids. The result is -1 when nothing
        // matches, for example when the stored pack is no longer listed.
        String id = AppPreferences.getBackgroundId(context, single());
        List<BackgroundItem> items = BackgroundCatalog.getItems();
        for (int i = 0; i < items.size(); i++) {
            if (TextUtils.equals(items.get(i).id, id)) {
                return i;
            }
        }
        return -1;
    }

    /** Draws the current background state into the collage and redraws the editor. */
    public void apply() {
        GridContainerItem grid = grid();
        if (grid == null) {
            return;
        }
        RectF content = grid.getContentRect();
        // The content size is rounded and kept at least 1 px each way, so the blur never gets a
        // zero dimension. For example, 0.4 × 300.6 gives 1 × 301.
        int w = Math.max(1, Math.round(content.width()));
        int h = Math.max(1, Math.round(content.height()));
        Drawable drawable = null;
        try {
            // Modes 1 and 4, and any unknown mode, leave drawable null. That null still replaces
            // any earlier background drawable.
            switch (getBgType()) {
                case 2:
                    // The custom picture takes precedence over the collage photo and is decoded
                    // with its longer side near 480 px.
                    Bitmap source = customUri != null ? decode(customUri, 480) : null;
                    boolean decoded = source != null;
                    if (source == null) {
                        ImageItem item = selectedHolder.getItem();
                        source = item != null ? item.getBitmap() : null;
                    }
                    if (source != null && !source.isRecycled()) {
                        // A level of -1 from the collage becomes 0.
                        int level = Math.max(0, grid.getBlurLevel());
                        drawable = new BitmapDrawable(context.getResources(),
                                DrawableFactory.createBlurBitmap(source, w, h, level));
                    }
                    // Only a bitmap decoded here is recycled. A collage photo's bitmap belongs to
                    // its ImageItem and is kept.
                    if (decoded) {
                        source.recycle();
                    }
                    break;
                case 8:
                    GradientModel model = BackgroundCatalog.getGradient(
                            Math.max(0, AppPreferences.getPatternGradientPosition(context)));
                    if (model != null) {
                        drawable = DrawableFactory.createGradient(model.getOrientation(), model.getColors());
                    }
                    break;
                case 16:
                    // The pattern is decoded near 256 px and repeated in both directions to fill
                    // the collage, rather than stretched.
                    Bitmap tile = decode(AppPreferences.getBgPatternUri(context, single()), 256);
                    if (tile != null) {
                        BitmapDrawable tiled = new BitmapDrawable(context.getResources(), tile);
                        tiled.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                        drawable = tiled;
                    }
                    break;
                default:
                    break;
            }
        } catch (OutOfMemoryError e) {
            // After running out of memory, drawable stays null and the collage gets no background
            // drawable.
            LogUtils.log(TAG, "no memory for the background");
        }
        // Runs whenever a collage exists, even when nothing could be built.
        grid.setBackgroundDrawable(drawable);
        GraphicsItemHelper.getInstance().refresh();
    }

    /** Decodes the picture with its longer side at most about maxSide pixels, or null. */
    private Bitmap decode(Uri uri, int maxSide) {
        if (uri == null) {
            return null;
        }
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            // The stream is opened twice, because the bounds-only pass reads through the first
            // one.
            InputStream in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            BitmapFactory.decodeStream(in, null, bounds);
            in.close();
            int sample = 1;
            // The sample doubles while half the longer side is still at least maxSide. For
            // example, 4000 px with maxSide 480 gives sample 8 and a 500 px result. If the bounds
            // are unknown (-1), the sample stays at 1.
            while (Math.max(bounds.outWidth, bounds.outHeight) / (sample * 2) >= maxSide) {
                sample *= 2;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            return bitmap;
        } catch (Exception e) {
            // Any exception gives null. decodeStream itself also returns null for data it cannot
            // read.
            LogUtils.log(TAG, "cannot decode " + uri + ": " + e);
            return null;
        }
    }

    /**
     * The photo whose blur is the background (the first photo until one is chosen; none while the
     * custom picture is blurred).
     */
    public final class SelectedHolder {
        /**
         * The photo picked through setSelectedItem; it may have been removed from the collage
         * since.
         */
        private ImageItem item;

        public ImageItem getItem() {
            GridContainerItem grid = grid();
            if (grid == null || customUri != null) {
                return null;
            }
            // Falls back to the first photo when nothing was picked or the pick is no longer in
            // the collage. Because this is an inner class, getItem sees the helper's customUri and
            // returns null while it is set.
            if (item == null || !grid.getImages().contains(item)) {
                return grid.getFirstImage();
            }
            return item;
        }
    }
}
