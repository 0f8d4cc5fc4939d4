/*
 * Reads one flag from the text panel's saved Bundle, giving false for a null bundle or a missing
 * key.
 */
package com.jalralin.collagemaker.appdata;

import android.os.Bundle;

/**
 * Saved state of the text panel.
 */
public final class AppStateUtils {
    private AppStateUtils() {
    }

    /**
     * Whether closing the keyboard closes the text editor; false (the panel's start value)
     * without state.
     */
    public static boolean getEnableRemove(Bundle state) {
        return state != null && state.getBoolean("KEY_ENABLE_REMOVE", false);
    }
}
