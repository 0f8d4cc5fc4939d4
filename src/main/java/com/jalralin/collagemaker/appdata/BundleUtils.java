/*
 * Writes the grid editor's layout and background sub-bundles into an activity's saved state under
 * fixed keys, and reads back the camera photo URI. Every method ignores a null bundle instead of
 * failing.
 */
package com.jalralin.collagemaker.appdata;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

/**
 * Saved state of the grid editor's panels.
 */
public final class BundleUtils {
    public static final String KEY_LAYOUT_STATE = "KEY_LAYOUT_STATE";
    public static final String KEY_BACKGROUND_STATE = "KEY_BACKGROUND_STATE";

    private BundleUtils() {
    }

    /**
     * The URI of the photo being taken with the camera (saved as "IMAGE_PATH_FROM_CAMERA", ""
     * when none); null without one.
     */
    public static Uri getCameraUri(Bundle state) {
        if (state == null) {
            return null;
        }
        String uri = state.getString("IMAGE_PATH_FROM_CAMERA");
        // An empty string and a missing key both give null, so callers only have to test for null
        // before using the URI.
        return TextUtils.isEmpty(uri) ? null : Uri.parse(uri);
    }

    public static void saveLayoutState(Bundle state, Bundle layoutState) {
        // Nothing is written when either bundle is null, so the key is simply absent when the
        // panel has no state to save.
        if (state != null && layoutState != null) {
            state.putBundle(KEY_LAYOUT_STATE, layoutState);
        }
    }

    public static void saveBackgroundState(Bundle state, Bundle backgroundState) {
        if (state != null && backgroundState != null) {
            state.putBundle(KEY_BACKGROUND_STATE, backgroundState);
        }
    }
}
