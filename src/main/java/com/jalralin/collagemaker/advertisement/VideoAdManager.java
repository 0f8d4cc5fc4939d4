/*
 * Process-wide holder of one rewarded-video request and of the outcome of the last showing. loadAd
 * builds the request and reports load or failure to the single listener. showVideoAd shows the
 * video and moves state to STATE_SHOWING. onAdClosed sets STATE_REWARDED or STATE_IDLE and tells
 * the listener, after which the caller reads getState and calls reset. request is cleared on
 * failure and on close, so the next loadAd starts a new one.
 */
package com.jalralin.collagemaker.advertisement;

import android.content.Context;
import android.view.View;

import com.jalralin.baseutils.utils.LogUtils;
import com.jalralin.collagemaker.activity.CollageMakerApplication;
import com.jalralin.collagemaker.store.billing.BillingPrefs;
import com.zjsoft.baseadlib.ads.AdListener;
import com.zjsoft.baseadlib.ads.AdRequest;
import com.zjsoft.baseadlib.ads.AdUnitList;

/**
 * The rewarded video that unlocks a store pack. {@link #getState()}: {@link #STATE_IDLE},
 * {@link #STATE_SHOWING} while the video is on screen, {@link #STATE_REWARDED} once it was watched
 * to the end, until {@link #reset()}.
 */
public final class VideoAdManager {
    private static final String TAG = "VideoAdManager";

    public static final int STATE_IDLE = 0;
    public static final int STATE_SHOWING = 1;
    public static final int STATE_REWARDED = 2;

    public interface VideoAdListener {
        void onVideoAdLoaded();

        void onVideoAdFailed();

        void onRewarded(boolean isCompletedView);
    }

    private static VideoAdManager instance;

    /**
     * Only one listener at a time: setListener replaces the previous one, and callbacks go nowhere
     * while it is null.
     */
    private VideoAdListener listener;
    private AdRequest request;
    private int state = STATE_IDLE;

    private VideoAdManager() {
    }

    public static synchronized VideoAdManager getInstance() {
        if (instance == null) {
            instance = new VideoAdManager();
        }
        return instance;
    }

    public void setListener(VideoAdListener videoAdListener) {
        listener = videoAdListener;
    }

    public int getState() {
        return state;
    }

    /** Back to idle; a rewarded state has been read by then. */
    public void reset() {
        state = STATE_IDLE;
    }

    /** Shows a loaded video; false when none is loaded. */
    public boolean showVideoAd() {
        // state changes only when show reports success, so a false return leaves it as it was.
        if (request != null && request.isLoaded() && request.show()) {
            state = STATE_SHOWING;
            return true;
        }
        return false;
    }

    /**
     * Loads a video with the order under ad-config key {@code orderKey}; the listener hears loaded
     * or failed.
     */
    public void loadAd(String orderKey) {
        // A request that is loading or loaded is reused. Calling again, even with another
        // orderKey, does nothing until that request fails or closes. Here orderKey only appears in
        // the log line; the units come from buildVideoAds.
        if (request != null && (request.isLoading() || request.isLoaded())) {
            return;
        }
        LogUtils.log(TAG, "load video, order " + orderKey);
        Context context = CollageMakerApplication.getAppContext();
        // Pro and remove-ads users are asked for no ad: the request has no unit and fails.
        AdUnitList units = BillingPrefs.isFreeVersion(context)
                ? AdUnitFactory.buildVideoAds(context, new AdUnitList()) : new AdUnitList();
        request = new AdRequest(context, units, new AdListener() {
            @Override
            public void onAdLoaded(View view) {
                if (listener != null) {
                    listener.onVideoAdLoaded();
                }
            }

            @Override
            public void onAdFailed(String message) {
                LogUtils.log(TAG, "video failed: " + message);
                // Cleared so the guard at the top of loadAd lets the next call build a new
                // request.
                request = null;
                if (listener != null) {
                    listener.onVideoAdFailed();
                }
            }

            @Override
            public void onAdClosed(boolean rewarded) {
                request = null;
                // rewarded comes from the ad library's close callback. For example, a close
                // reported without a reward sets the state back to idle, and the listener hears
                // false.
                state = rewarded ? STATE_REWARDED : STATE_IDLE;
                if (listener != null) {
                    listener.onRewarded(rewarded);
                }
            }
        });
        request.load();
    }
}
