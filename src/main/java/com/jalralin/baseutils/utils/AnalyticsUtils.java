/*
 * Writes each usage event's text to the log under the tag "AnalyticsUtils".
 */
package com.jalralin.baseutils.utils;

/**
 * Usage events. There is no analytics service: each event goes to the log.
 */
public final class AnalyticsUtils {
    private AnalyticsUtils() {
    }

    public static void logEvent(String event) {
        LogUtils.log("AnalyticsUtils", event);
    }
}
