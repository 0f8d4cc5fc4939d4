/*
 * Static helpers that each write one "Doodle:..." line to LogUtils under the DoodleTracker tag. No
 * state is kept, so calls may come in any order or from any thread.
 */
package com.jalralin.collagemaker.ga;

import com.jalralin.baseutils.utils.LogUtils;

/**
 * Doodle panel events. There is no analytics service: each event goes to the log.
 */
public final class DoodleTracker {
    private static final String TAG = "DoodleTracker";

    private DoodleTracker() {
    }

    public static void trackApply() {
        LogUtils.log(TAG, "Doodle:Apply");
    }

    public static void trackCancel() {
        LogUtils.log(TAG, "Doodle:Cancel");
    }

    public static void trackBrush() {
        LogUtils.log(TAG, "Doodle:Brush");
    }

    public static void trackEraser() {
        LogUtils.log(TAG, "Doodle:Eraser");
    }

    public static void trackPaintColor() {
        LogUtils.log(TAG, "Doodle:PaintColor");
    }

    public static void trackUndo() {
        LogUtils.log(TAG, "Doodle:Undo");
    }

    public static void trackRedo() {
        LogUtils.log(TAG, "Doodle:Redo");
    }

    public static void trackColor(int color) {
        // Masks off alpha and prints six hex digits, so 0xFF00FF00 logs as #00FF00.
        LogUtils.log(TAG, "Doodle:Color " + String.format("#%06X", 0xFFFFFF & color));
    }

    public static void trackWidth(float width) {
        // String concatenation prints the float in Java's default form, for example 12.0.
        LogUtils.log(TAG, "Doodle:Width " + width);
    }
}
