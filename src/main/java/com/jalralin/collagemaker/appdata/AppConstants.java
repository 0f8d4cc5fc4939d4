/*
 * Holds a constant table of frame drawable ids indexed by frame index; the class cannot be
 * instantiated.
 */
package com.jalralin.collagemaker.appdata;

public final class AppConstants {
    /** The frame drawables by frame index. */
    public static final int[] resourceIds = {};

    private AppConstants() {
    }
}
