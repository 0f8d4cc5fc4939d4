package com.jalralin.collagemaker.appdata;

import android.app.Activity;

/**
 * State shared by the app's screens for the life of the process.
 */
public final class AppConfig {
    /** Set once a share intent has been started. */
    public static boolean shareStarted;
    /** The screen that started the last share to a given app. */
    public static Activity shareActivity;
    /** The editor mode; 2 is the grid collage. */
    private static int mode = 2;

    private AppConfig() {
    }

    /**
     * Settings kept per editor mode carry this suffix on their keys, e.g. "SingleBackgroundMode2".
     */
    public static String getKeySuffix() {
        return String.valueOf(mode);
    }
}
