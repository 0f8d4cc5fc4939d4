/*
 * Mutable static fields and accessors that the screens read and write to share editor mode, share
 * state, pending actions and save progress for the life of the process. Nothing here resets a
 * field; each keeps its value until some caller sets it again. Only cancelled is volatile, so a
 * write to it is seen by a save loop on another thread; the other fields have no such guarantee.
 */
package com.jalralin.collagemaker.appdata;

import android.app.Activity;

import com.jalralin.collagemaker.store.bean.StoreTemplateItem;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * State shared by the app's screens for the life of the process.
 */
public final class AppConfig {
    /** Set once a share intent has been started. */
    public static boolean shareStarted;
    /** The screen that started the last share to a given app. */
    public static Activity shareActivity;
    /** Ad-config key of the rewarded-video order (VideoAdManager.loadAd). */
    public static final String VIDEO_AD_CONFIG = "order_video";
    /** The editor mode; 2 is the grid collage. */
    private static int mode = 2;

    /** Editor modes (getMode/setMode, and the EXTRA_KEY_MODE of the share entries). */
    public static final int MODE_EDIT = 1;
    /**
     * MODE_COLLAGE equals the start value of mode, so before any setMode call isCollageMode is
     * true and getKeySuffix gives "2".
     */
    public static final int MODE_COLLAGE = 2;
    public static final int MODE_TEMPLATE = 4;
    public static final int MODE_MULTIFIT = 16;
    public static final int MODE_FREE = 32;

    /** The editor was opened with photos shared in from another app; saves are logged as such. */
    public static boolean fromShare;
    /** A MultiFit save is running. */
    public static boolean isSaving;
    /** The user went back from a result page to its editor. */
    public static boolean backFromResult;
    /** A save waits for the result page's preview to close. */
    public static boolean pendingSave;
    /** Set before the photo picker opens to add photos to a template frame (menu "Frame" / Add). */
    public static boolean frameGalleryPending;
    /** Keeps the background panel's selection when it closes (set around a store detour). */
    public static boolean sKeepSelection;
    /** The result page whose preview is open. */
    public static Activity previewActivity;
    /** What the editor does once an interstitial or store detour ends; null for nothing. */
    public static Runnable pendingAction;
    /** The store template of the open template collage; null when it is not unlocked. */
    public static StoreTemplateItem frameBean;
    /** The last MultiFit load or save error (e.g. 772: an image whose size can't be read); 0 none. */
    public static final AtomicInteger errorCode = new AtomicInteger();
    /** Where the store was opened from: 0 the home screen, 1 an editor. */
    private static int storeEntrance;
    /**
     * Volatile, so a write from one thread is seen by a save loop that polls isCancelled on
     * another.
     */
    private static volatile boolean cancelled;

    private AppConfig() {
    }

    /**
     * Settings kept per editor mode carry this suffix on their keys, e.g. "SingleBackgroundMode2".
     */
    public static String getKeySuffix() {
        // Example: after setMode(MODE_TEMPLATE) the suffix is "4", so each mode's settings live
        // under different keys.
        return String.valueOf(mode);
    }

    public static int getMode() {
        return mode;
    }

    public static void setMode(int newMode) {
        mode = newMode;
    }

    /** A store template collage. */
    public static boolean isTemplateMode() {
        return mode == MODE_TEMPLATE;
    }

    /** A grid collage of several photos. */
    public static boolean isCollageMode() {
        return mode == MODE_COLLAGE;
    }

    /** Editing a single photo. */
    public static boolean isEditMode() {
        return mode == MODE_EDIT;
    }

    /**
     * True once the running save was cancelled (the result page was left); save loops stop.
     */
    public static boolean isCancelled() {
        return cancelled;
    }

    /**
     * Nothing here clears the flag, so after a cancel a caller must set it back to false before
     * the next save starts.
     */
    public static void setCancelled(boolean value) {
        cancelled = value;
    }

    public static int getStoreEntrance() {
        return storeEntrance;
    }

    /**
     * Stored as given, with no check against the 0 and 1 values.
     */
    public static void setStoreEntrance(int entrance) {
        storeEntrance = entrance;
    }
}
