package com.jalralin.collagemaker.activity.fragment.utils;

import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

/**
 * Finds and removes a screen's fragments, which are added with their class name as tag.
 */
public final class FragmentFactory {
    private FragmentFactory() {
    }

    public static Fragment findFragment(AppCompatActivity activity, Class<?> cls) {
        return activity.getSupportFragmentManager().findFragmentByTag(cls.getName());
    }

    public static void removeFragment(AppCompatActivity activity, Class<?> cls) {
        Fragment fragment = findFragment(activity, cls);
        if (fragment != null) {
            activity.getSupportFragmentManager().beginTransaction().remove(fragment)
                    .commitAllowingStateLoss();
        }
    }
}
