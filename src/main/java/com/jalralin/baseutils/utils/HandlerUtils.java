/*
 * Posts runnables to one handler on the main looper, so they run on the UI thread whichever thread
 * posts them.
 */
package com.jalralin.baseutils.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs work on the UI thread.
 */
public final class HandlerUtils {
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    private HandlerUtils() {
    }

    public static void post(Runnable runnable) {
        HANDLER.post(runnable);
    }

    public static void postDelayed(Runnable runnable, long delayMillis) {
        HANDLER.postDelayed(runnable, delayMillis);
    }

    /**
     * Drops a posted runnable that has not run yet.
     */
    public static void removeRunnable(Runnable runnable) {
        // Matches the same Runnable object that was posted and drops every pending post of it.
        HANDLER.removeCallbacks(runnable);
    }
}
