/*
 * Writes a screen event to LogUtils under the tag "EventTracker" as "category: action, label"; the
 * context is never read and null parts print as "null".
 */
package com.jalralin.collagemaker.share;

import android.content.Context;

import com.jalralin.baseutils.utils.LogUtils;

/**
 * Screen actions: a screen or category, an action and a label. There is no analytics service:
 * each event goes to the log.
 */
public final class EventTracker {
    private EventTracker() {
    }

    public static void logEvent(Context context, String category, String action, String label) {
        LogUtils.log("EventTracker", category + ": " + action + ", " + label);
    }
}
