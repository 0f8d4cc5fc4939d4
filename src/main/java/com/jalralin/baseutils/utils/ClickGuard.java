/*
 * Keeps the time of the last allowed click for each key in one shared map, read and updated under
 * the class lock.
 */
package com.jalralin.baseutils.utils;

import android.os.SystemClock;

import java.util.HashMap;

/**
 * Drops repeated clicks: a click under a key is allowed only when the last allowed click under the
 * same key is at least the interval ago.
 */
public final class ClickGuard {
    /** The interval between two allowed clicks under one key, in ms, when none is given. */
    private static final long DEFAULT_INTERVAL = 300L;
    private static final HashMap<String, Long> LAST_CLICKS = new HashMap<>();

    private ClickGuard() {
    }

    public static boolean isClickAllowed(String key) {
        return isClickAllowed(key, DEFAULT_INTERVAL);
    }

    /**
     * True when the click is allowed; it is then recorded as the key's last click.
     */
    public static synchronized boolean isClickAllowed(String key, long interval) {
        long now = SystemClock.elapsedRealtime();
        Long last = LAST_CLICKS.get(key);
        // A refused click is not recorded, so the wait runs from the last allowed one: with last
        // 1000 and interval 300, a click at 1200 is refused and one at 1300 is allowed.
        if (last != null && now - last >= 0 && now - last < interval) {
            return false;
        }
        LAST_CLICKS.put(key, now);
        return true;
    }
}
