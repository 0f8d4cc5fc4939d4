/*
 * Static holder of a single interstitial AdRequest shared by all screens and tagged with the slot
 * it was built for. slot is the slot last asked for by showInterstitial or resume, and
 * loadInterstitial builds units for that slot, with the unlock slot choosing the unlock order.
 * requestSlot records the slot of the current request, so an ad built for one slot is never shown
 * for the other. resume and pause tie preloading to an editor being in front, and all outcomes
 * reach one static listener.
 */
package com.jalralin.collagemaker.advertisement.interstitial;

import android.content.Context;
import android.view.View;

import com.jalralin.baseutils.utils.LogUtils;
import com.jalralin.collagemaker.activity.CollageMakerApplication;
import com.jalralin.collagemaker.advertisement.AdUnitFactory;
import com.jalralin.collagemaker.store.billing.BillingPrefs;
import com.zjsoft.baseadlib.ads.AdListener;
import com.zjsoft.baseadlib.ads.AdRequest;
import com.zjsoft.baseadlib.ads.AdUnitList;

/**
 * The full-screen (interstitial) ad: loaded ahead while an editor is in front, shown at the result
 * page or, for the unlock screen (slot {@link #SLOT_UNLOCK}), instead of a video. Free version only.
 */
public final class AdBannerHelper {
    private static final String TAG = "AdBannerHelper";

    /** Slot of the unlock screen (unlock order "order_interstitial_unlock"). */
    public static final int SLOT_UNLOCK = 3;
    /** Slot of the result page (order "order_interstitial_result"). */
    public static final int SLOT_RESULT = 1;

    public interface InterstitialAdListener {
        void onFullAdLoaded(boolean isLoaded);

        void onFullAdFailed(boolean isFailed);

        void onFullAdClosed(boolean isClosed);
    }

    private static InterstitialAdListener listener;
    private static AdRequest request;
    /**
     * The slot the current request was built for; it is compared with slot before the request is
     * reused or shown.
     */
    private static int requestSlot = SLOT_RESULT;
    /**
     * The slot last asked for, which loadInterstitial reads. For example,
     * showInterstitial(SLOT_UNLOCK) followed by loadInterstitial() loads the unlock order.
     */
    private static int slot = SLOT_RESULT;

    private AdBannerHelper() {
    }

    public static void setListener(InterstitialAdListener adListener) {
        listener = adListener;
    }

    /**
     * Shows the interstitial loaded for {@code adSlot}; false when there is none (nothing loaded,
     * or pro / remove-ads). The slot is remembered for the next {@link #loadInterstitial()}.
     */
    public static boolean showInterstitial(int adSlot) {
        // Recorded before the billing check, so even a pro user's call sets the slot the next load
        // uses.
        slot = adSlot;
        Context context = CollageMakerApplication.getAppContext();
        if (!BillingPrefs.isFreeVersion(context)) {
            return false;
        }
        // Example: a result-page ad is loaded (requestSlot 1) and the unlock screen calls
        // showInterstitial(3). The slots differ, so false is returned and the loaded ad stays.
        if (request != null && requestSlot == adSlot && request.isLoaded()) {
            boolean shown = request.show();
            if (shown) {
                // A shown request is dropped so the next load builds a new one; if show fails, the
                // request is kept.
                request = null;
            }
            return shown;
        }
        return false;
    }

    /** Loads an interstitial for the slot last asked for; the listener hears loaded or failed. */
    public static void loadInterstitial() {
        Context context = CollageMakerApplication.getAppContext();
        if (!BillingPrefs.isFreeVersion(context)) {
            // Pro users get the failed callback at once, so a caller waiting on the listener can
            // go on.
            if (listener != null) {
                listener.onFullAdFailed(true);
            }
            return;
        }
        // Same slot and already loading or loaded means there is nothing to do. A request for the
        // other slot is destroyed below and replaced; for example, a loaded result-page ad is
        // dropped when the unlock slot loads.
        if (request != null && requestSlot == slot && (request.isLoading() || request.isLoaded())) {
            return;
        }
        if (request != null) {
            request.destroy();
        }
        requestSlot = slot;
        AdUnitList units = AdUnitFactory.buildInterstitialAds(context, new AdUnitList(), slot == SLOT_UNLOCK);
        request = new AdRequest(context, units, new AdListener() {
            @Override
            public void onAdLoaded(View view) {
                LogUtils.log(TAG, "interstitial loaded");
                if (listener != null) {
                    listener.onFullAdLoaded(true);
                }
            }

            @Override
            public void onAdFailed(String message) {
                LogUtils.log(TAG, "interstitial failed: " + message);
                request = null;
                if (listener != null) {
                    listener.onFullAdFailed(true);
                }
            }

            @Override
            public void onAdClosed(boolean rewarded) {
                if (listener != null) {
                    listener.onFullAdClosed(true);
                }
            }
        });
        request.load();
    }

    /** An editor came to the front: preload the result-page interstitial. */
    public static void resume() {
        // Runs only when no request exists, so a loaded or loading ad for either slot is kept
        // instead of being replaced.
        if (request == null && BillingPrefs.isFreeVersion(CollageMakerApplication.getAppContext())) {
            slot = SLOT_RESULT;
            loadInterstitial();
        }
    }

    /** The editor left the front: a load still in flight is dropped; a loaded ad is kept. */
    public static void pause() {
        // A loaded ad survives pause, so a later showInterstitial can still use it.
        if (request != null && request.isLoading()) {
            request.destroy();
            request = null;
        }
    }
}
