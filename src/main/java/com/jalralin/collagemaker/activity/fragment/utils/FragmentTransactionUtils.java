/*
 * Keeps one child panel visible in a host fragment's child manager. addFragment hides all the
 * others and shows or adds the requested panel in a single transaction, while setFragmentVisible
 * toggles one panel. Panels are found by class-name tag, so each class has at most one panel.
 */
package com.jalralin.collagemaker.activity.fragment.utils;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.jalralin.collagemaker.R;

/**
 * Child panels of a fragment that share one container: each is added once, tagged with its class
 * name, and then shown or hidden.
 */
public final class FragmentTransactionUtils {
    private FragmentTransactionUtils() {
    }

    /**
     * Adds the panel, tagged with the class name, into the host fragment's view with id
     * panel_fragment_container, unless one of the class is there already (that one is shown).
     * The other panels are hidden, so the one asked for is on top.
     */
    public static void addFragment(FragmentManager manager, Fragment fragment, Class<?> cls) {
        Fragment existing = manager.findFragmentByTag(cls.getName());
        FragmentTransaction transaction = manager.beginTransaction();
        // Every visible fragment in this manager is hidden, not only those in
        // panel_fragment_container. Doing it in the same transaction as the show or add means no
        // frame shows two panels.
        for (Fragment other : manager.getFragments()) {
            if (other != null && other != existing && !other.isHidden()) {
                transaction.hide(other);
            }
        }
        // When a panel of the class already exists, the passed instance is not used; the existing
        // panel is shown with its state.
        if (existing != null) {
            transaction.show(existing);
        } else {
            transaction.add(R.id.panel_fragment_container, fragment, cls.getName());
        }
        transaction.commitAllowingStateLoss();
    }

    /**
     * Shows or hides the panel of the class; nothing when it was never added.
     */
    public static void setFragmentVisible(FragmentManager manager, Class<?> cls, boolean visible) {
        Fragment fragment = manager.findFragmentByTag(cls.getName());
        // Returns when the panel is already in the requested state, for example visible=true on a
        // shown panel, so no empty transaction is committed.
        if (fragment == null || fragment.isHidden() != visible) {
            return;
        }
        if (visible) {
            manager.beginTransaction().show(fragment).commitAllowingStateLoss();
        } else {
            manager.beginTransaction().hide(fragment).commitAllowingStateLoss();
        }
    }
}
