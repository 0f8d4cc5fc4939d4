/*
 * Logs the photo-picker folder the user opened, through LogUtils under a fixed tag; nothing is
 * sent anywhere else.
 */
package com.jalralin.collagemaker.ga;

import com.jalralin.baseutils.utils.LogUtils;

/**
 * Picker events. There is no analytics service: each event goes to the log.
 */
public final class AnalyticsTracker {
    private AnalyticsTracker() {
    }

    /**
     * The kind of folder the user opened in the photo picker ("Recent", "Camera", "Other").
     */
    public static void trackFolder(String folder) {
        LogUtils.log("AnalyticsTracker", "folder " + folder);
    }
}
