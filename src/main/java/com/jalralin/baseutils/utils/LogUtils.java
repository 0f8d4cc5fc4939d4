package com.jalralin.baseutils.utils;

import android.util.Log;

import com.crashlytics.android.Crashlytics;

/**
 * Logging for the whole app. Once crash reporting has started, logged errors with a cause are also
 * reported through it.
 */
public final class LogUtils {
    private static volatile boolean crashlyticsLog;

    private LogUtils() {
    }

    public static void log(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void error(String tag, String message) {
        error(tag, message, null);
    }

    public static void error(String tag, String message, Throwable throwable) {
        Log.e(tag, String.valueOf(message), throwable);
        if (crashlyticsLog && throwable != null) {
            Crashlytics.logException(throwable);
        }
    }

    /**
     * Lines go straight to the system log, so nothing is held back to write out here.
     */
    public static void flush() {
    }

    public static void enableCrashlyticsLog() {
        crashlyticsLog = true;
    }
}
