/*
 * Stand-in for the zjsoft ad-network library (com.zjsoft.*), unserved here. It serves no ad: every
 * load fails (asynchronously, as a real no-fill does), and the remote ad config answers the
 * built-in defaults.
 */
package com.zjsoft.baseadlib.config;

import android.content.Context;

/** The remote ad config; none can be fetched, so every value is the caller's default. */
public final class AdConfigUtils {
    private AdConfigUtils() {
    }

    /** The interstitial order JSON object; empty when there is no remote config. */
    public static String getInterstitialConfig(Context context) {
        return "";
    }

    public static String getNativeOrder(Context context, String key, String defaultOrder) {
        return defaultOrder;
    }

    public static String getBannerOrder(Context context, String key, String defaultOrder) {
        return defaultOrder;
    }

    public static String getVideoOrder(Context context, String key, String defaultOrder) {
        return defaultOrder;
    }

    public static int getInt(Context context, String key, int defaultValue) {
        return defaultValue;
    }
}
