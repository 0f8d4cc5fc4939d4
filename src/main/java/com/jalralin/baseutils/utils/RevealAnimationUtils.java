/*
 * Runs ViewAnimationUtils circular reveals for a panel shown as a fragment. revealIn starts the
 * growing reveal from a posted runnable once the view is attached, and does nothing before
 * Lollipop. revealOut runs the shrinking reveal and removes the fragment after the same 300 ms. It
 * falls back to an immediate removal whenever the animation cannot run.
 */
package com.jalralin.baseutils.utils;

import android.animation.Animator;
import android.app.Activity;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewAnimationUtils;

/**
 * Circular reveal of a panel around a point (the button that opened it), and the reverse, which
 * then removes the panel's fragment. Before Android 5 the panel just shows and goes.
 */
public final class RevealAnimationUtils {
    private static final long DURATION = 300L;

    private RevealAnimationUtils() {
    }

    /**
     * Grows the view from a circle at (cx, cy) to the radius, once the view is on screen.
     */
    public static void revealIn(final View view, final int cx, final int cy, final int radius) {
        if (view == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        view.post(new Runnable() {
            @Override
            public void run() {
                // Starting a reveal on a detached view throws, so a view removed before the post
                // ran is left alone.
                if (!view.isAttachedToWindow()) {
                    return;
                }
                Animator animator = ViewAnimationUtils.createCircularReveal(view, cx, cy, 0, radius);
                animator.setDuration(DURATION);
                animator.start();
            }
        });
    }

    /**
     * Shrinks the fragment's view to the point (cx, cy), then removes the fragment.
     */
    public static void revealOut(Activity activity, final Fragment fragment, int cx, int cy) {
        final View view = fragment.getView();
        if (view == null || activity == null || activity.isFinishing()
                || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || !view.isAttachedToWindow()) {
            remove(fragment);
            return;
        }
        // The radius reaches the corner farthest from (cx, cy), so the circle starts by covering
        // the whole view; e.g. a 400x300 view with cx 100 and cy 50 gives hypot(300, 250), about
        // 390.5.
        float radius = (float) Math.hypot(Math.max(cx, view.getWidth() - cx), Math.max(cy, view.getHeight() - cy));
        Animator animator = ViewAnimationUtils.createCircularReveal(view, cx, cy, radius, 0);
        animator.setDuration(DURATION);
        animator.start();
        // timed on the view rather than by the animator's end, which a host without a render
        // thread never reports
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Hidden first because the view is drawn unclipped again once the reveal has
                // ended, and would flash at full size before the removal.
                view.setVisibility(View.INVISIBLE);
                remove(fragment);
            }
        }, DURATION);
    }

    /**
     * Does nothing for a fragment already removed or without a manager, so calling it twice does
     * no harm.
     */
    private static void remove(Fragment fragment) {
        FragmentManager manager = fragment.getFragmentManager();
        if (manager != null && fragment.isAdded()) {
            // commitAllowingStateLoss is used because the delayed call may run after the activity
            // saved its state, when commit() would throw.
            manager.beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
    }
}
