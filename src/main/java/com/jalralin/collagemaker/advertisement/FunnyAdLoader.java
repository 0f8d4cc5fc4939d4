/*
 * Loads one native ad for a single activity and places it in a given FrameLayout; a failed load or
 * a closed ad finishes the activity. show builds and starts the request, and its callbacks use the
 * activity field and the container passed to show. destroy cancels the request and clears
 * activity, so later callbacks finish nothing.
 */
package com.jalralin.collagemaker.advertisement;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.jalralin.baseutils.utils.LogUtils;
import com.zjsoft.baseadlib.ads.AdListener;
import com.zjsoft.baseadlib.ads.AdRequest;
import com.zjsoft.baseadlib.ads.AdUnitList;

/**
 * The full-screen house ad of FunnyAdActivity: a native ad (AdUnitFactory.buildFunnyAds) put into
 * the given container. With no ad to show, the activity closes.
 */
public final class FunnyAdLoader {
    private static final String TAG = "FunnyAdLoader";

    private Activity activity;
    private AdRequest request;

    public FunnyAdLoader(Activity activity) {
        this.activity = activity;
    }

    public void show(final FrameLayout container) {
        if (activity == null || container == null) {
            return;
        }
        // container is final so the anonymous listener can add the loaded view into it.
        request = new AdRequest(activity, AdUnitFactory.buildFunnyAds(activity, new AdUnitList()), new AdListener() {
            @Override
            public void onAdLoaded(View view) {
                // The view is detached from any earlier parent first, since addView throws when a
                // view already has a parent.
                if (view.getParent() instanceof ViewGroup) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                container.removeAllViews();
                container.addView(view);
            }

            @Override
            public void onAdFailed(String message) {
                LogUtils.log(TAG, "funny ad failed: " + message);
                // The isFinishing check avoids finishing twice, for example when a close follows
                // after the activity is already finishing.
                if (activity != null && !activity.isFinishing()) {
                    activity.finish();
                }
            }

            @Override
            public void onAdClosed(boolean rewarded) {
                if (activity != null && !activity.isFinishing()) {
                    activity.finish();
                }
            }
        });
        request.load();
    }

    public void destroy() {
        if (request != null) {
            request.destroy();
            request = null;
        }
        activity = null;
    }
}
