/*
 * Keeps one banner ad for the whole process and moves it between host layouts. showBanner checks
 * the billing state first. It then either reattaches the banner view that is already loaded, or
 * starts one AdRequest whose onAdLoaded stores the view and calls attach. container, bannerView
 * and request are the state these methods share. hideBanner only detaches the banner from the
 * current host, while destroy also drops the request and the view, so the next showBanner loads a
 * new banner.
 */
package com.jalralin.collagemaker.advertisement;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.jalralin.baseutils.utils.LogUtils;
import com.jalralin.collagemaker.activity.CollageMakerApplication;
import com.jalralin.collagemaker.store.billing.BillingPrefs;
import com.zjsoft.baseadlib.ads.AdListener;
import com.zjsoft.baseadlib.ads.AdRequest;
import com.zjsoft.baseadlib.ads.AdUnitList;

/**
 * The editors' banner: shown in the host's banner layout while the user has neither pro nor
 * remove-ads; units and order from AdUnitFactory.buildBannerAds.
 */
public final class AdManager {
    private static final String TAG = "AdManager";
    private static AdManager instance;

    /**
     * The load that produced, or is producing, bannerView; it is kept so showBanner and destroy
     * can cancel it.
     */
    private AdRequest request;
    /**
     * The layout the banner belongs to now. It is null after hideBanner, so a late onAdLoaded
     * still stores the view, but attach does nothing until the next showBanner.
     */
    private ViewGroup container;
    private View bannerView;

    private AdManager() {
    }

    public static synchronized AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    /** Puts the banner into {@code layout}, loading one if none is loaded yet. */
    public void showBanner(ViewGroup layout) {
        if (layout == null) {
            return;
        }
        Context context = CollageMakerApplication.getAppContext();
        // A paid user gets an empty, hidden layout, and any loaded banner or pending load is
        // dropped.
        if (!BillingPrefs.isFreeVersion(context)) {
            // Pro or remove-ads: no banner.
            destroy();
            layout.removeAllViews();
            layout.setVisibility(View.GONE);
            return;
        }
        // Recorded before any load starts, so the callback knows where to put the view.
        container = layout;
        if (bannerView != null) {
            attach();
            return;
        }
        // A load still in flight is left alone, so repeated calls during a load start nothing new.
        // Any other earlier request is destroyed and replaced.
        if (request == null || !request.isLoading()) {
            if (request != null) {
                request.destroy();
            }
            request = new AdRequest(context, AdUnitFactory.buildBannerAds(context, new AdUnitList()), new AdListener() {
                @Override
                public void onAdLoaded(View view) {
                    bannerView = view;
                    attach();
                }

                @Override
                public void onAdFailed(String message) {
                    LogUtils.log(TAG, "banner failed: " + message);
                    // The layout may hold slot 4's card (AdCardManager), which stays shown.
                    if (container != null && container.getChildCount() == 0) {
                        container.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onAdClosed(boolean rewarded) {
                }
            });
            request.load();
        }
    }

    private void attach() {
        if (container == null || bannerView == null) {
            return;
        }
        // This is skipped when the banner already sits in this layout. Otherwise the banner is
        // detached from its old parent first, because a view can have only one parent, and the
        // layout is cleared so the banner is its only child.
        if (bannerView.getParent() != container) {
            if (bannerView.getParent() instanceof ViewGroup) {
                ((ViewGroup) bannerView.getParent()).removeView(bannerView);
            }
            container.removeAllViews();
            container.addView(bannerView);
        }
        container.setVisibility(View.VISIBLE);
    }

    /** Takes the banner out of the current layout; the loaded banner is kept for the next host. */
    public void hideBanner() {
        if (container != null && bannerView != null) {
            container.removeView(bannerView);
        }
        container = null;
    }

    /** Drops the banner and any load in flight. */
    public void destroy() {
        hideBanner();
        if (request != null) {
            request.destroy();
            request = null;
        }
        bannerView = null;
    }
}
