/*
 * Saves one float ratio into an Android state Bundle under a fixed key and reads it back on
 * recreation, falling back to a given default.
 */
package com.jalralin.collagemaker.appdata;

import android.os.Bundle;

/**
 * Keeps a ratio panel's entry ratio across recreation, so Cancel can still put it back.
 */
public final class RatioStateStore {
    private static final String KEY_RATIO = "KEY_RATIO";

    private RatioStateStore() {
    }

    /**
     * The saved ratio; the given value without state or when none was saved.
     */
    public static float restoreRatio(Bundle state, float defaultRatio) {
        return state == null ? defaultRatio : state.getFloat(KEY_RATIO, defaultRatio);
    }

    public static void saveRatio(Bundle state, float ratio) {
        // A null bundle is skipped without error, so callers do not need their own check.
        if (state != null) {
            state.putFloat(KEY_RATIO, ratio);
        }
    }
}
