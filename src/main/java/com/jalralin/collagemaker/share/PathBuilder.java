/*
 * Builds unique, timestamped JPEG paths in the save folder chosen in the settings, and computes
 * output sizes that keep a canvas's aspect. SAVE_SIZES lists candidate longer sides for callers to
 * try in turn.
 */
package com.jalralin.collagemaker.share;

import android.app.Activity;
import android.graphics.Point;

import com.jalralin.baseutils.utils.FileUtils;
import com.jalralin.collagemaker.appdata.AppPreferences;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Names and sizes of saved images.
 */
public final class PathBuilder {
    /**
     * The longer side of a saved collage, in pixels, largest first: when one runs out of memory
     * the next is tried.
     */
    public static final int[] SAVE_SIZES = {2048, 1600, 1280, 1080, 800, 640};

    private static final String SAVE_NAME = "inCollage_";

    private PathBuilder() {
    }

    /**
     * A new JPEG path in the save folder set in the settings.
     */
    public static String buildSavePath(Activity activity) {
        return buildFilePath(AppPreferences.getSavePath(activity), SAVE_NAME);
    }

    /**
     * "folder/name<date_time>.jpg" for a file not there yet; the folder is made if needed.
     */
    public static synchronized String buildFilePath(String folder, String name) {
        FileUtils.ensureDir(folder);
        String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        File file = new File(folder, name + stamp + ".jpg");
        // Two saves within the same second would share a stamp, so suffixes _1, _2 and onward are
        // tried until the name is free.
        for (int i = 1; file.exists(); i++) {
            file = new File(folder, name + stamp + "_" + i + ".jpg");
        }
        return file.getAbsolutePath();
    }

    /**
     * The size of a saved image with the canvas's aspect whose longer side is maxSide; null for an
     * empty canvas.
     */
    public static Point getSaveImageSize(Point canvasSize, int maxSide) {
        if (canvasSize == null || canvasSize.x <= 0 || canvasSize.y <= 0 || maxSide <= 0) {
            return null;
        }
        // Example: a 1000×500 canvas with maxSide 2048 gives scale 2.048 and size 2048×1024;
        // Math.max(1, …) keeps a very thin side at least one pixel.
        float scale = (float) maxSide / Math.max(canvasSize.x, canvasSize.y);
        return new Point(Math.max(1, Math.round(canvasSize.x * scale)),
                Math.max(1, Math.round(canvasSize.y * scale)));
    }
}
