/*
 * Adds, finds, hides and removes an activity's panels, each tagged with its fully qualified class
 * name, so any caller that knows the class can reach the one instance on screen. add reuses a live
 * instance instead of stacking a second one, and when asked it names the back-stack entry with the
 * same tag. removeFragment relies on that name to pop the entry rather than leave it behind. Every
 * commit allows state loss, so these calls still go through after onSaveInstanceState. It also
 * opens shared screens: the error-report dialog, the unlock panel, the storage-access explainer
 * and the system settings page.
 */
package com.jalralin.collagemaker.activity.fragment.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import com.jalralin.baseutils.utils.LogUtils;
import com.jalralin.collagemaker.R;
import com.jalralin.collagemaker.activity.fragment.commonfragment.AllowStorageAccessFragment;
import com.jalralin.collagemaker.activity.fragment.commonfragment.UnLockStickerFragment;
import com.jalralin.collagemaker.share.AppUtils;
import com.jalralin.collagemaker.store.bean.StoreItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds and removes a screen's fragments, which are added with their class name as tag.
 */
public final class FragmentFactory {
    private static final String TAG = "FragmentFactory";

    private FragmentFactory() {
    }

    public static Fragment findFragment(AppCompatActivity activity, Class<?> cls) {
        // Gives null when no fragment carries the class name as its tag; a fragment still being
        // removed is returned as well.
        return activity.getSupportFragmentManager().findFragmentByTag(cls.getName());
    }

    /**
     * The fragment of the class in the manager (e.g. a fragment's child manager).
     */
    public static Fragment findFragment(FragmentManager manager, Class<?> cls) {
        return manager == null ? null : manager.findFragmentByTag(cls.getName());
    }

    public static void removeFragment(AppCompatActivity activity, Class<?> cls) {
        Fragment fragment = findFragment(activity, cls);
        if (fragment != null) {
            FragmentManager manager = activity.getSupportFragmentManager();
            // popBackStack throws once state is saved. In that case the count is forced to 0, and
            // the code falls through to a plain remove committed with state loss allowed.
            int count = manager.isStateSaved() ? 0 : manager.getBackStackEntryCount();
            String top = count > 0 ? manager.getBackStackEntryAt(count - 1).getName() : null;
            // A page whose back-stack entry is on top goes with it, so that Back finds no entry
            // left to undo: add names the entry for the page, a store page's opener leaves it
            // unnamed.
            if (cls.getName().equals(top)) {
                manager.popBackStack(top, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            } else if (count > 0 && top == null && fragment.getId() == R.id.full_screen_fragment_for_store) {
                manager.popBackStack();
            } else {
                // Any other case is removed by a single transaction, including a page added
                // without a back-stack entry.
                manager.beginTransaction().remove(fragment).commitAllowingStateLoss();
            }
        }
    }

    /**
     * Hides the fragment of the class, keeping it added.
     */
    public static void hideFragment(AppCompatActivity activity, Class<?> cls) {
        Fragment fragment = findFragment(activity, cls);
        // An already hidden fragment gets no transaction.
        if (fragment != null && !fragment.isHidden()) {
            activity.getSupportFragmentManager().beginTransaction().hide(fragment)
                    .commitAllowingStateLoss();
        }
    }

    /**
     * Removes every fragment the app added to the screen and empties its back stack.
     */
    public static void clearFragments(AppCompatActivity activity) {
        FragmentManager manager = activity.getSupportFragmentManager();
        // Popping back to the first entry, inclusive, empties the whole stack. This is skipped
        // once state is saved, because popping would throw then.
        if (!manager.isStateSaved() && manager.getBackStackEntryCount() > 0) {
            manager.popBackStack(manager.getBackStackEntryAt(0).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        // Fragments added without a back-stack entry are removed by this transaction, which is
        // committed after the pop is queued.
        FragmentTransaction transaction = manager.beginTransaction();
        for (Fragment fragment : getAppFragments(manager)) {
            transaction.remove(fragment);
        }
        transaction.commitAllowingStateLoss();
    }

    /**
     * The number of fragments the app has added to the screen (those tagged with their class
     * name; fragments of libraries are not counted).
     */
    public static int getFragmentCount(AppCompatActivity activity) {
        return getAppFragments(activity.getSupportFragmentManager()).size();
    }

    public static int getBackStackCount(AppCompatActivity activity) {
        return activity.getSupportFragmentManager().getBackStackEntryCount();
    }

    private static List<Fragment> getAppFragments(FragmentManager manager) {
        List<Fragment> result = new ArrayList<>();
        for (Fragment fragment : manager.getFragments()) {
            // A tag equal to the class name marks fragments added by add or by the store opener.
            // Fragments with other tags or no tag, such as those of libraries, are left alone, and
            // null entries are skipped.
            if (fragment != null && fragment.isAdded()
                    && fragment.getClass().getName().equals(fragment.getTag())) {
                result.add(fragment);
            }
        }
        return result;
    }

    /**
     * Adds a new fragment of the class with the arguments into the container, tagged with its
     * class name, unless one is already there; returns the fragment shown.
     */
    public static Fragment addFragment(AppCompatActivity activity, Class<?> cls, Bundle args, int containerId,
                                       boolean addToBackStack) {
        // Never animated.
        return add(activity, cls, args, containerId, false, addToBackStack);
    }

    /**
     * Adds a new fragment of the class into the screen's panel container (edit_fragment_container,
     * else the whole content), sliding it up when animated.
     */
    public static Fragment showFragment(AppCompatActivity activity, Class<?> cls, Bundle args, boolean animate,
                                        boolean addToBackStack) {
        // On a screen without edit_fragment_container, the panel covers the whole content view.
        int containerId = activity.findViewById(R.id.edit_fragment_container) != null
                ? R.id.edit_fragment_container : android.R.id.content;
        return add(activity, cls, args, containerId, animate, addToBackStack);
    }

    private static Fragment add(AppCompatActivity activity, Class<?> cls, Bundle args, int containerId,
                                boolean animate, boolean addToBackStack) {
        Fragment existing = findFragment(activity, cls);
        // A fragment on its way out is not reused; instead a new instance is added under the same
        // tag.
        if (existing != null && existing.isAdded() && !existing.isRemoving()) {
            if (existing.isHidden()) {
                // A hidden instance is shown again instead of being duplicated, and args is
                // ignored for it.
                activity.getSupportFragmentManager().beginTransaction().show(existing).commitAllowingStateLoss();
            }
            return existing;
        }
        // instantiate builds the fragment through its public no-argument constructor and sets args
        // as its arguments.
        Fragment fragment = Fragment.instantiate(activity, cls.getName(), args);
        return add(activity, fragment, containerId, animate, addToBackStack);
    }

    private static Fragment add(AppCompatActivity activity, Fragment fragment, int containerId, boolean animate,
                                boolean addToBackStack) {
        // The fallback also covers the full-screen container ids on layouts that lack them.
        if (activity.findViewById(containerId) == null) {
            containerId = android.R.id.content;
        }
        String tag = fragment.getClass().getName();
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        if (animate) {
            transaction.setCustomAnimations(R.anim.bottom_in, R.anim.bottom_out, R.anim.bottom_in, R.anim.bottom_out);
        }
        transaction.add(containerId, fragment, tag);
        if (addToBackStack) {
            // The entry is named with the tag so that removeFragment finds it on top by class
            // name.
            transaction.addToBackStack(tag);
        }
        transaction.commitAllowingStateLoss();
        return fragment;
    }

    /**
     * An error dialog of a save page: the message and the error code, with a button that sends a
     * report mail.
     */
    public static void showErrorReportDialog(Activity activity, String message, int code) {
        showErrorReportDialog(activity, message, code, null);
    }

    public static void showErrorReportDialog(final Activity activity, String message, final int code,
                                             final Throwable cause) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        LogUtils.error(TAG, "error " + code + ": " + message, cause);
        // The same text, including the code line, goes into the dialog and the report mail, so the
        // mail holds what the user saw.
        final String detail = message + "\n" + activity.getString(R.string.error_dialog_code, code);
        new AlertDialog.Builder(activity)
                .setMessage(detail)
                .setPositiveButton(R.string.error_dialog_ok, null)
                .setNeutralButton(R.string.error_dialog_report, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppUtils.sendFeedbackEmail(activity, detail,
                                activity.getString(R.string.error_report_subject, code));
                    }
                })
                .show();
    }

    /**
     * Opens the panel that unlocks a store item by watching a video.
     */
    public static UnLockStickerFragment showUnlockFragment(AppCompatActivity activity, StoreItem item) {
        if (activity == null || item == null) {
            return null;
        }
        Fragment existing = findFragment(activity, UnLockStickerFragment.class);
        // A live instance gets the new item instead of a second panel being opened.
        if (existing instanceof UnLockStickerFragment && existing.isAdded()) {
            ((UnLockStickerFragment) existing).setStoreBean(item);
            return (UnLockStickerFragment) existing;
        }
        // The panel is built here rather than through add by class, so the item is set on this
        // instance before it is added.
        UnLockStickerFragment fragment = new UnLockStickerFragment();
        fragment.setStoreBean(item);
        add(activity, fragment, R.id.full_screen_fragment_for_pro, false, true);
        return fragment;
    }

    /**
     * Opens the screen that explains why storage access is needed; the caller sets its callback.
     */
    public static AllowStorageAccessFragment showAllowStorageAccess(AppCompatActivity activity) {
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        // The cast holds because add returns either the existing fragment under that class-name
        // tag or a new instance of this class. The method returns null while the activity is
        // finishing.
        return (AllowStorageAccessFragment) add(activity, AllowStorageAccessFragment.class, null,
                R.id.full_screen_fragment_for_pro, false, true);
    }

    /**
     * Opens the system settings page of the app, where storage access can be turned on after it
     * was denied for good.
     */
    public static void showStorageSettingsGuide(AppCompatActivity activity) {
        if (activity == null) {
            return;
        }
        // The package URI points the settings app at this app's own details page.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // On a device without that settings screen, the failure is only logged.
            LogUtils.error(TAG, "no settings page", e);
        }
    }
}
