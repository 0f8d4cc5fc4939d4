/*
 * Writes labelled events to LogUtils under the tag "EventLogger2", as "category: action, label" or
 * as a bare action, with error events prefixed by "error ". The context is never read, and null
 * parts print as "null" through string concatenation.
 */
package com.jalralin.collagemaker.share;

import android.content.Context;

import com.jalralin.baseutils.utils.LogUtils;

/**
 * Analytics events with a label. There is no analytics service: each event goes to the log.
 */
public final class EventLogger2 {
    private EventLogger2() {
    }

    public static void logErrorEvent(Context context, String category, String action, String label) {
        LogUtils.log("EventLogger2", "error " + category + ": " + action + ", " + label);
    }

    public static void logFeature(Context context, String category, String action, String label) {
        LogUtils.log("EventLogger2", category + ": " + action + ", " + label);
    }

    /**
     * An action with no details.
     */
    public static void logAction(Context context, String action) {
        LogUtils.log("EventLogger2", action);
    }
}
