package com.jalralin.collagemaker.activity;

import android.app.Activity;
import android.content.Intent;

import com.jalralin.baseutils.utils.LogUtils;
import com.jalralin.collagemaker.appdata.AppConfig;

import java.lang.ref.WeakReference;

/**
 * Leaves an editor back to the photo picker ("back to photo selection"): MainActivity is brought
 * to the front with EXTRA_OPEN_PICKER set to the editor's mode, and the editor finishes.
 */
public final class ExitHelper {
    private static final String TAG = "ExitHelper";
    private static WeakReference<Activity> sExiting;

    private ExitHelper() {
    }

    /**
     * Starts the way back to the picker and finishes the editor. Returns true when it took over
     * (the caller then does nothing more), false when the activity is already gone.
     *
     * @param byButton true for the editor's own back button or a forced exit, false for the back
     *                 key (only logged)
     */
    public static boolean exit(Activity activity, boolean byButton) {
        if (activity == null || activity.isFinishing()) {
            return false;
        }
        if (isExiting()) {
            return true;
        }
        LogUtils.log(TAG, "exit to picker from " + activity.getClass().getSimpleName() + ", byButton=" + byButton);
        sExiting = new WeakReference<>(activity);
        Intent intent = new Intent(activity, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(MainActivity.EXTRA_OPEN_PICKER, AppConfig.getMode());
        activity.startActivity(intent);
        activity.finish();
        return true;
    }

    /**
     * True while an editor that started exit() is still alive.
     */
    public static boolean isExiting() {
        Activity activity = sExiting != null ? sExiting.get() : null;
        return activity != null && !activity.isDestroyed();
    }
}
