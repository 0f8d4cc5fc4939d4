/*
 * Writes a list of photo paths into a state Bundle and reads it back. It also reads a boolean
 * collage-layout flag that this class never writes. Every method accepts a null bundle.
 */
package com.jalralin.collagemaker.appdata;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps an editor's photo paths across recreation.
 */
public final class SavedPathRestorer {
    private static final String KEY_FILE_PATHS = "KEY_FILE_PATHS";

    private SavedPathRestorer() {
    }

    public static void savePath(Bundle state, List<String> paths) {
        if (state != null && paths != null) {
            // Copies the list into a new ArrayList because Bundle stores only ArrayList, so later
            // changes to the caller's list do not reach the saved state.
            state.putStringArrayList(KEY_FILE_PATHS, new ArrayList<>(paths));
        }
    }

    /**
     * The saved paths; null without state or when none were saved.
     */
    public static ArrayList<String> restoreFilePaths(Bundle state) {
        return state == null ? null : state.getStringArrayList(KEY_FILE_PATHS);
    }

    /**
     * Whether the grid editor had its fast-collage layout on; false without state.
     */
    public static boolean restoreCollageFlag(Bundle state) {
        // The key is a literal rather than a constant, so whatever writes this flag must use
        // exactly the same string.
        return state != null && state.getBoolean("KEY_ENABLED_SHOW_COLLAGE_LAYOUT", false);
    }
}
