package com.jalralin.collagemaker.share;

import android.content.Context;

import com.jalralin.baseutils.utils.LogUtils;

/**
 * Analytics events. There is no analytics service: each event goes to the log.
 */
public final class EventLogger {
    private EventLogger() {
    }

    public static void logEvent(Context context, String category, String value) {
        LogUtils.log("EventLogger", category + ": " + value);
    }
}
