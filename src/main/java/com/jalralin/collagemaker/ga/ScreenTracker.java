/*
 * Logs screen views, events and how long a screen stays open. startTrack stores the
 * elapsed-realtime start for a screen name in a shared map, and endTrack removes it and logs the
 * time since then. Both are synchronized on the class, so the map is only touched under that lock.
 * trackScreen and logEvent only write a log line.
 */
package com.jalralin.collagemaker.ga;

import android.os.SystemClock;

import com.jalralin.baseutils.utils.LogUtils;

import java.util.HashMap;

/**
 * Screen views and how long a screen stays open. There is no analytics service: each hit goes to
 * the log.
 */
public final class ScreenTracker {
    private static final String TAG = "ScreenTracker";
    /**
     * Keyed by screen name. A second startTrack for the same name overwrites the start, so the
     * duration counts from the later call.
     */
    private static final HashMap<String, Long> OPEN_SCREENS = new HashMap<>();

    private ScreenTracker() {
    }

    public static void trackScreen(String screen) {
        LogUtils.log(TAG, "screen " + screen);
    }

    /**
     * A screen (or a panel of one) opens; its time runs until endTrack.
     */
    public static synchronized void startTrack(String screen) {
        OPEN_SCREENS.put(screen, SystemClock.elapsedRealtime());
        LogUtils.log(TAG, "start " + screen);
    }

    public static synchronized void endTrack(String screen) {
        // An endTrack with no earlier startTrack finds no start and logs the end without a
        // duration.
        Long start = OPEN_SCREENS.remove(screen);
        LogUtils.log(TAG, "end " + screen
                + (start == null ? "" : " after " + (SystemClock.elapsedRealtime() - start) + " ms"));
    }

    public static void logEvent(String action) {
        LogUtils.log(TAG, "event " + action);
    }
}
