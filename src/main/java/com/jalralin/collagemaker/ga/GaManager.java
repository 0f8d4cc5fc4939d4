/*
 * Counts open page sessions in a static counter guarded by the class lock and logs each change;
 * dispatch only flushes LogUtils.
 */
package com.jalralin.collagemaker.ga;

import com.jalralin.baseutils.utils.LogUtils;

/**
 * The analytics session of a page. There is no analytics service: hits are logged, and dispatch
 * writes out what the log holds.
 */
public final class GaManager {
    private static final String TAG = "GaManager";
    /**
     * Shared by all pages; an end without a matching start leaves the count at 0, never below.
     */
    private static int openSessions;

    private GaManager() {
    }

    public static synchronized void startSession() {
        openSessions++;
        LogUtils.log(TAG, "session start, open " + openSessions);
    }

    public static synchronized void endSession() {
        if (openSessions > 0) {
            openSessions--;
        }
        LogUtils.log(TAG, "session end, open " + openSessions);
    }

    public static void dispatch() {
        // Touches no counter, so it needs no lock.
        LogUtils.flush();
    }
}
