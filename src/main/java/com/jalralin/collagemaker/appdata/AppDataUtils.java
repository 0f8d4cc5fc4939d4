/*
 * Static readers that turn a possibly null saved-state Bundle into booleans, treating a missing
 * bundle or key as false.
 */
package com.jalralin.collagemaker.appdata;

import android.os.Bundle;

/**
 * Reads the result pages' saved state (written in their onSaveInstanceState).
 */
public final class AppDataUtils {
    private AppDataUtils() {
    }

    /**
     * True when the rate dialog already popped up on this result page; false without state.
     */
    public static boolean hasPopupRate(Bundle state) {
        // getBoolean's default of false covers a bundle that lacks the key.
        return state != null && state.getBoolean("KEY_HAS_POPUP_RATE", false);
    }

    /**
     * True when the result page shows its Home button; false without state.
     */
    public static boolean isEnabledShowBtnHome(Bundle state) {
        return state != null && state.getBoolean("KEY_ENABLED_SHOW_BTN_HOME", false);
    }
}
