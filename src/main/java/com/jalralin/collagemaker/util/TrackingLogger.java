/*
 * Writes each event as one log line under the "TrackingLogger" tag, e.g. category "editor", action
 * "save" and label "jpg" log "editor: save, jpg".
 */
package com.jalralin.collagemaker.util;

import android.content.Context;

import com.jalralin.baseutils.utils.LogUtils;

/**
 * Tracked actions with a category, an action and a label. There is no analytics service: each
 * event goes to the log.
 */
public final class TrackingLogger {
    private TrackingLogger() {
    }

    public static void logEvent(Context context, String category, String action, String label) {
        LogUtils.log("TrackingLogger", category + ": " + action + ", " + label);
    }
}
