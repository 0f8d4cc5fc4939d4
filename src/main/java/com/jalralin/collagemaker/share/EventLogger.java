/*
 * Sends analytics calls to LogUtils under the tag "EventLogger", as "category: value" or as "save:
 * NAME" with the save event's enum constant name. The context parameter is never read, so any
 * context, or null, works.
 */
package com.jalralin.collagemaker.share;

import android.content.Context;

import com.jalralin.baseutils.utils.LogUtils;
import com.jalralin.collagemaker.appdata.AnalyticsEvents;

/**
 * Analytics events. There is no analytics service: each event goes to the log.
 */
public final class EventLogger {
    private EventLogger() {
    }

    public static void logEvent(Context context, String category, String value) {
        LogUtils.log("EventLogger", category + ": " + value);
    }

    /**
     * A saved image, counted by the event's name.
     */
    public static void logEvent(Context context, AnalyticsEvents.SaveEvent event) {
        LogUtils.log("EventLogger", "save: " + event.name());
    }
}
