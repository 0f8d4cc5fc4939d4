/*
 * Runs an endless horizontal flip on a view: it mirrors the view about its centre over one second,
 * mirrors it back over another second, then pauses a second before repeating. Each animation's end
 * listener starts the other. The chain continues only while the view is visible and the finished
 * animation is still the view's current one; stopAnimation clears the view's animation.
 */
package com.jalralin.collagemaker.advertisement;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

public final class FlipAnimationHelper {
    public static void startFlipAnimation(final View view) {

        if (view == null) return;

        // Scales X from 1 to -1 around the view's centre; fillAfter holds the mirrored state until
        // anim2 starts.
        final Animation anim1 = new ScaleAnimation(1, -1, 1, 1, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
        anim1.setDuration(1000);
        anim1.setFillAfter(true);

        final Animation anim2 = new ScaleAnimation(-1, 1, 1, 1, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
        anim2.setDuration(1000);
        anim2.setFillAfter(true);

        anim1.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if ((view.getVisibility() == View.VISIBLE) && (view.getAnimation() == animation)) {
                    anim2.reset();
                    view.startAnimation(anim2);
                }

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        anim2.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if ((view.getVisibility() == View.VISIBLE) && (view.getAnimation() == animation)) {
                    anim1.reset();
                    // The offset creates the one-second pause between flips. It stays set for
                    // every later round, while the very first start has none.
                    anim1.setStartOffset(1000);
                    view.startAnimation(anim1);
                }

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(anim1);

    }


    public static void stopAnimation(View ivVipBadge) {
        if (ivVipBadge != null) {
            ivVipBadge.clearAnimation();
        }
    }
}
