/*
 * Stand-in for the zjsoft ad-network library (com.zjsoft.*), unserved here. It serves no ad: every
 * load fails (asynchronously, as a real no-fill does), and the remote ad config answers the
 * built-in defaults.
 */
package com.zjsoft.baseadlib.ads;

import android.view.View;

/** Outcome of one ad request. */
public interface AdListener {
    /** An ad is ready; for banners and native cards, view holds it. */
    void onAdLoaded(View view);

    /** Every unit of the list failed. */
    void onAdFailed(String message);

    /** A shown full-screen or rewarded ad was closed; rewarded tells whether the reward was earned. */
    void onAdClosed(boolean rewarded);
}
