/*
 * Builds and serves the background choices. reload fills a shared static list with seven built-in
 * cells, then one cell per store background pack. getItems() builds that list lazily and hands out
 * copies. getItems(key) expands a cell into its pattern list: gradient swatches rendered once and
 * cached as PNG files, the built-in pattern resources, or the image files in a downloaded pack's
 * folder. getGradient gives the gradient model at a position, which BackgroundHelper uses to draw
 * a gradient background.
 */
package com.jalralin.collagemaker.model.background;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;

import com.jalralin.baseutils.utils.DimensionUtils;
import com.jalralin.baseutils.utils.LogUtils;
import com.jalralin.collagemaker.R;
import com.jalralin.collagemaker.activity.CollageMakerApplication;
import com.jalralin.collagemaker.photoproc.drawable.DrawableFactory;
import com.jalralin.collagemaker.store.StoreManager;
import com.jalralin.collagemaker.store.bean.StoreItem;
import com.jalralin.collagemaker.store.bean.StoreLetterItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The background choices: the built-in cells (store, custom photo, white, colour, blur, gradients,
 * basic patterns) followed by the store's background packs, and the pattern lists of a cell.
 */
public final class BackgroundCatalog {
    private static final String TAG = "BackgroundCatalog";
    /** Key of the built-in gradient list. */
    public static final String GRADIENT_KEY = "G1";
    /** Key of the built-in pattern pack. */
    public static final String BASIC_PATTERN_KEY = "A1";

    /**
     * The order here is the order of the "A1" pattern list that getItems(key) returns.
     */
    private static final int[] BASIC_PATTERNS = {R.drawable.pattern_basic_001,
            R.drawable.pattern_h1_08, R.drawable.pattern_basic_002, R.drawable.pattern_basic_003,
            R.drawable.pattern_basic_004, R.drawable.pattern_basic_005};

    /**
     * A position in this list is a gradient position. getItems("G1") renders swatch i from entry
     * i, and getGradient(i) returns the same entry, so reordering changes which gradient a stored
     * position means.
     */
    private static final List<GradientModel> GRADIENTS = Arrays.asList(
            new GradientModel(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0xFFFF9A9E, 0xFFFAD0C4}),
            new GradientModel(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0xFFA18CD1, 0xFFFBC2EB}),
            new GradientModel(GradientDrawable.Orientation.TL_BR, new int[]{0xFFFAD961, 0xFFF76B1C}),
            new GradientModel(GradientDrawable.Orientation.TL_BR, new int[]{0xFF84FAB0, 0xFF8FD3F4}),
            new GradientModel(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{0xFF43E97B, 0xFF38F9D7}),
            new GradientModel(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{0xFF4FACFE, 0xFF00F2FE}),
            new GradientModel(GradientDrawable.Orientation.BL_TR, new int[]{0xFFFA709A, 0xFFFEE140}),
            new GradientModel(GradientDrawable.Orientation.BL_TR, new int[]{0xFF30CFD0, 0xFF330867}),
            new GradientModel(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0xFF667EEA, 0xFF764BA2}),
            new GradientModel(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0xFFFDFCFB, 0xFFE2D1C3}),
            new GradientModel(GradientDrawable.Orientation.TR_BL, new int[]{0xFF09203F, 0xFF537895}),
            new GradientModel(GradientDrawable.Orientation.TR_BL, new int[]{0xFFFF0844, 0xFFFFB199}));

    /**
     * Shared cell list, guarded by the class lock in reload and getItems(). It is empty until the
     * first getItems() or reload.
     */
    private static final List<BackgroundItem> items = new ArrayList<>();

    private BackgroundCatalog() {
    }

    /** Rebuilds the cell list (the store's packs may have changed). */
    public static synchronized void reload() {
        // Clearing first means a second reload rebuilds the cells instead of appending them twice.
        items.clear();
        // "Custom" first: the list selects cell 0 once a custom picture is applied
        items.add(cell("Custom", null, R.string.custom, R.drawable.ic_bg_custom, 0));
        items.add(cell("Store", null, R.string.store, R.drawable.ic_bg_store, 0));
        // White has no icon, only a cover colour; BackgroundItem uses coverColor when iconRes is
        // 0. Only the gradient and pattern cells carry a letter.
        items.add(cell("White", null, R.string.bg_white, 0, Color.WHITE));
        items.add(cell("Color", null, R.string.color, R.drawable.ic_bg_color, 0));
        items.add(cell("Blur", null, R.string.text_blur, R.drawable.ic_bg_blur, 0));
        items.add(cell(GRADIENT_KEY, "G", R.string.bg_gradient, R.drawable.ic_bg_gradient, 0));
        items.add(cell(BASIC_PATTERN_KEY, "A", R.string.bg_pattern, R.drawable.pattern_basic_001, 0));
        // One cell per store pack, in the order StoreManager returns them. The id and title are
        // the package name, and getItems(key) matches a key against that id.
        for (StoreItem storeItem : StoreManager.getInstance().getBackgroundItems()) {
            BackgroundItem item = new BackgroundItem();
            item.id = storeItem.packageName;
            item.isStoreItem = true;
            item.storeItem = storeItem;
            // Only letter packs carry a letter; other packs get an empty string, not null.
            item.letter = storeItem instanceof StoreLetterItem ? ((StoreLetterItem) storeItem).letter : "";
            item.title = storeItem.packageName;
            item.titleRes = R.string.bg_pattern;
            String icon = StoreManager.getInstance().getIconPath(storeItem.packageName);
            if (icon != null) {
                // An icon path that starts with "http" becomes a remote uri; anything else is read
                // as a local file path.
                item.setUri(icon.startsWith("http") ? Uri.parse(icon) : Uri.fromFile(new File(icon)));
            }
            items.add(item);
        }
    }

    /** The cells of the background list (built once on first use). */
    public static synchronized List<BackgroundItem> getItems() {
        // reload always adds the seven built-in cells, so this rebuild runs only on first use;
        // after that, the list changes only through an explicit reload.
        if (items.isEmpty()) {
            reload();
        }
        // Returns a copy, so a caller cannot change the shared list, and its result is not
        // affected by a later reload.
        return new ArrayList<>(items);
    }

    /**
     * The patterns of a cell: gradients for "G1", the basic patterns for "A1", a downloaded
     * pack's images for its name. Null for an unknown key or a pack not on disk.
     */
    public static List<BackgroundItem> getItems(String key) {
        Context context = CollageMakerApplication.getAppContext();
        // Every pattern cell is 56 dp wide, for example 168 px at a density of 3.
        int width = DimensionUtils.dpToPx(context, 56);
        List<BackgroundItem> list = new ArrayList<>();
        // The built-in keys are compared ignoring case, so "g1" also selects the gradients. Pack
        // names below must match exactly.
        if (GRADIENT_KEY.equalsIgnoreCase(key)) {
            for (int i = 0; i < GRADIENTS.size(); i++) {
                list.add(new BackgroundItem(getGradientUri(context, i, width), width));
            }
            return list;
        }
        if (BASIC_PATTERN_KEY.equalsIgnoreCase(key)) {
            for (int resId : BASIC_PATTERNS) {
                list.add(new BackgroundItem(DimensionUtils.getResourceUri(context, resId), width));
            }
            return list;
        }
        StoreItem storeItem = null;
        // This call may build the cell list. The loop does not stop at a match, so if two packs
        // share a name, the last one wins.
        for (BackgroundItem item : getItems()) {
            if (item.storeItem != null && item.id != null && item.id.equals(key)) {
                storeItem = item.storeItem;
            }
        }
        // Null, not an empty list, when the key is unknown or the pack is not downloaded.
        // listFiles also gives null when the folder is missing or unreadable.
        if (storeItem == null || !StoreManager.isDownloaded(storeItem)) {
            return null;
        }
        File[] files = new File(StoreManager.getPackageDir(storeItem)).listFiles();
        if (files == null) {
            return null;
        }
        // File sorts by path name as text, so "p10.png" comes before "p2.png".
        Arrays.sort(files);
        for (File file : files) {
            String name = file.getName().toLowerCase();
            // Keeps only visible image files; hidden files and folders are skipped. The name is
            // lower-cased first, so ".PNG" also passes.
            if (file.isFile() && !name.startsWith(".")
                    && (name.endsWith(".png") || name.endsWith(".jpg") || name.endsWith(".jpeg")
                    || name.endsWith(".webp"))) {
                list.add(new BackgroundItem(Uri.fromFile(file), width));
            }
        }
        return list;
    }

    /** The gradient at this position of the "G1" list, or null. */
    public static GradientModel getGradient(int position) {
        // A negative or out-of-range position gives null instead of throwing.
        return position >= 0 && position < GRADIENTS.size() ? GRADIENTS.get(position) : null;
    }

    /** A swatch image of the gradient, written once to the cache folder. */
    private static Uri getGradientUri(Context context, int position, int size) {
        // Swatch files are named by position and reused when present, so each swatch is rendered
        // once while the cache holds it. size only matters when the file is written.
        File dir = new File(context.getCacheDir(), "gradients");
        File file = new File(dir, "gradient_" + position + ".png");
        if (!file.isFile()) {
            dir.mkdirs();
            GradientModel model = GRADIENTS.get(position);
            Bitmap bitmap = DrawableFactory.drawToBitmap(
                    DrawableFactory.createGradient(model.getOrientation(), model.getColors()), size, size);
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (IOException e) {
                LogUtils.log(TAG, "cannot write " + file + ": " + e);
            } finally {
                // Recycled in finally, so the bitmap's memory is freed whether or not the write
                // worked; the file keeps the pixels.
                bitmap.recycle();
            }
        }
        return Uri.fromFile(file);
    }

    /**
     * Built-in cells leave isStoreItem false and storeItem null, and that is how getItems(key)
     * tells them apart from packs.
     */
    private static BackgroundItem cell(String id, String letter, int titleRes, int iconRes, int color) {
        BackgroundItem item = new BackgroundItem();
        item.id = id;
        item.letter = letter;
        item.titleRes = titleRes;
        item.iconRes = iconRes;
        item.coverColor = color;
        return item;
    }
}
