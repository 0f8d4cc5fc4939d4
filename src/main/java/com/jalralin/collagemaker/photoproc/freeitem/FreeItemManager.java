/*
 * Process-wide singleton that holds the free collage between screens. It keeps the photo paths,
 * their FreeImageSource objects, the canvas ratio with its Full flag, a lazily made BackgroundItem
 * and the one FreeItemEditor, which reaches the background through this manager. getInstance
 * creates it with the ratio taken from saved preferences. reset() releases the background and
 * drops the instance, so the next getInstance builds a fresh one.
 */
package com.jalralin.collagemaker.photoproc.freeitem;

import android.content.Context;

import com.jalralin.baseutils.utils.LogUtils;
import com.jalralin.collagemaker.activity.CollageMakerApplication;
import com.jalralin.collagemaker.appdata.AppPreferences;

import java.util.ArrayList;

/**
 * Editing state of the free-style collage, kept across the editor and its result page: the photo
 * paths and their sources, the canvas ratio, the background and the item editor. reset() drops it
 * all (Home, or a new collage).
 */
public final class FreeItemManager {
    private static final String TAG = "FreeItemManager";
    /**
     * Guarded by the class lock in getInstance and reset; the instance methods themselves are not
     * synchronized.
     */
    private static FreeItemManager instance;

    private final ArrayList<String> filePaths = new ArrayList<>();
    private final ArrayList<FreeImageSource> imageSources = new ArrayList<>();
    private final FreeItemEditor freeItemEditor;
    private BackgroundItem background;
    /**
     * Canvas width / height; 0 is Full (the canvas takes the whole editing area).
     */
    private float ratio;
    private boolean fullRatio;

    private FreeItemManager() {
        freeItemEditor = new FreeItemEditor(this);
        // The last ratio picked (FreeRatioFragment writes it) is where a new collage starts.
        Context context = CollageMakerApplication.getAppContext();
        float savedRatio = 0f;
        if (context != null) {
            savedRatio = AppPreferences.getPrefs(context).getFloat("FreeRatio", 0f);
        }
        // A stored value that is NaN, infinite or negative falls back to Full (0) instead of
        // reaching the canvas.
        if (Float.isNaN(savedRatio) || Float.isInfinite(savedRatio) || savedRatio < 0f) {
            savedRatio = 0f;
        }
        ratio = savedRatio;
        fullRatio = savedRatio == 0f;
    }

    public static synchronized FreeItemManager getInstance() {
        if (instance == null) {
            instance = new FreeItemManager();
        }
        return instance;
    }

    /**
     * Forgets the whole free collage; the next getInstance() starts empty.
     */
    public static synchronized void reset() {
        LogUtils.log(TAG, "reset");
        // Only the background needs releasing, since the lists and the editor go with the dropped
        // instance. References still held elsewhere keep the old state.
        if (instance != null && instance.background != null) {
            instance.background.release();
        }
        instance = null;
    }

    public int getPhotoCount() {
        // Once sources exist they are counted; before that the paths are, so three paths and no
        // sources give 3.
        return imageSources.isEmpty() ? filePaths.size() : imageSources.size();
    }

    /**
     * True when the canvas fills the editing area (ratio "Full").
     */
    public boolean isFullRatio() {
        return fullRatio;
    }

    /**
     * True when no fixed ratio is set, so the canvas keeps the editing area's own shape.
     */
    public boolean isOriginalRatio() {
        // A ratio of 0 counts as original even when the Full flag is off.
        return fullRatio || ratio <= 0f;
    }

    public float getRatio() {
        return ratio;
    }

    /**
     * Sets whether the canvas uses the Full ratio (called with ratio == 0).
     */
    public void setFullRatio(boolean full) {
        fullRatio = full;
    }

    /**
     * Sets the canvas ratio (width / height); 0 means Full. Invalid values (NaN, negative,
     * infinite) are taken as Full.
     */
    public void setRatio(float ratio) {
        // Only an invalid value sets the Full flag; a valid one, including 0, leaves fullRatio
        // unchanged, so callers change it through setFullRatio. Example: -1 gives ratio 0 with
        // fullRatio true.
        if (Float.isNaN(ratio) || Float.isInfinite(ratio) || ratio < 0f) {
            ratio = 0f;
            fullRatio = true;
        }
        this.ratio = ratio;
    }

    public BackgroundItem getBackground() {
        // Made on first use, so a manager that never used a background has nothing for reset() to
        // release.
        if (background == null) {
            background = new BackgroundItem();
        }
        return background;
    }

    public FreeItemEditor getFreeItemEditor() {
        return freeItemEditor;
    }

    public ArrayList<String> getFilePaths() {
        // The live list is returned, so changes made by the caller show up here directly.
        return filePaths;
    }

    /**
     * Replaces the paths (the editor opening a collage).
     */
    public void setFilePaths(ArrayList<String> paths) {
        // The entries are copied into this manager's own list. Null entries in the given list are
        // kept here, unlike in addFilePaths.
        filePaths.clear();
        if (paths != null) {
            filePaths.addAll(paths);
        }
    }

    /**
     * Appends paths, keeping the order; null entries are skipped.
     */
    public void addFilePaths(ArrayList<String> paths) {
        if (paths == null) {
            return;
        }
        for (String path : paths) {
            if (path != null) {
                filePaths.add(path);
            }
        }
    }

    /**
     * Removes one occurrence of the path.
     */
    public void removeFilePath(String path) {
        // Removal uses equals, so only the first matching path is removed and any duplicates stay.
        filePaths.remove(path);
    }

    public ArrayList<FreeImageSource> getImageSources() {
        return imageSources;
    }

    public void setImageSources(ArrayList<FreeImageSource> sources) {
        // The manager's own list would be cleared before being copied from, so that case returns
        // early.
        if (sources == imageSources) {
            return;
        }
        imageSources.clear();
        if (sources != null) {
            imageSources.addAll(sources);
        }
    }
}
