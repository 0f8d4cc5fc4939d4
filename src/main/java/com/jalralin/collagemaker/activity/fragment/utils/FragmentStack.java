/*
 * Tells whether the fragment tagged with a class's name is on screen, using the same tag scheme as
 * FragmentFactory.
 */
package com.jalralin.collagemaker.activity.fragment.utils;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;

/**
 * Whether a screen's fragment (tagged with its class name) is open.
 */
public final class FragmentStack {
    private FragmentStack() {
    }

    /**
     * True when a fragment of the class is added to the screen and not on its way out.
     */
    public static boolean isShowing(AppCompatActivity activity, Class<?> cls) {
        return activity != null && isShowing(activity.getSupportFragmentManager(), cls);
    }

    public static boolean isShowing(FragmentManager manager, Class<?> cls) {
        if (manager == null || cls == null) {
            return false;
        }
        Fragment fragment = manager.findFragmentByTag(cls.getName());
        // A hidden fragment counts as not showing here, and a null manager or class gives false.
        return fragment != null && fragment.isAdded() && !fragment.isRemoving() && !fragment.isHidden();
    }
}
