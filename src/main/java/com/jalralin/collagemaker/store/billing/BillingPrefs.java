/*
 * Keeps billing state in the private "iab" SharedPreferences: ad removal, pro subscription, cached
 * prices per key and per-package boolean flags. PurchaseStateUpdater writes the purchase flags and
 * this class reads them. Listeners registered here are notified of any change in that file.
 */
package com.jalralin.collagemaker.store.billing;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalralin.collagemaker.activity.CollageMakerApplication;

public final class BillingPrefs {

    public static SharedPreferences getPrefs(Context context) {
        SharedPreferences share;

        try {
            share = context.getSharedPreferences("iab", Context.MODE_PRIVATE);
        } catch (NullPointerException e) {
            e.printStackTrace();
            share = context.getSharedPreferences("iab", Context.MODE_PRIVATE);
        }

        return share;
    }

    public static void registerListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        getPrefs(CollageMakerApplication.getAppContext()).
                registerOnSharedPreferenceChangeListener(listener);
    }

    public static void unregisterListener(
            SharedPreferences.OnSharedPreferenceChangeListener listener) {
        getPrefs(CollageMakerApplication.getAppContext()).
                unregisterOnSharedPreferenceChangeListener(listener);
    }

    /**
     * Free only when neither ad removal nor the pro flag is set; owning either one ends the free
     * version.
     */
    public static boolean isFreeVersion(Context context) {
        return !BillingPrefs.isRemoveAds(context) && !BillingPrefs.isSubscribePro(context);
    }

    public static boolean isSubscribePro(Context context) {
        return getPrefs(context).getBoolean("SubscribePro", false);
    }

    /**
     * Prices are stored under the key plus "_price", e.g. key "vip" is read from "vip_price".
     */
    public static String getPrice(Context context, String key, String defaultValue) {
        return getPrefs(context).getString(key + "_price", defaultValue);
    }

    public static void setPrice(Context context, String key, String value) {
        // apply writes to disk in the background, but later reads in the same process already see
        // the new value.
        getPrefs(context).edit().putString(key + "_price", value).apply();
    }

    // 广告
    private static final String KEY_REMOVEADS = "photocollage.photoeditor.collagemaker.removeads";

    public static boolean isRemoveAds(Context context) {
        return getPrefs(context).getBoolean(KEY_REMOVEADS, false);
    }

    public static void setRemoveAds(Context context, boolean value) {
        getPrefs(context).edit().putBoolean(KEY_REMOVEADS, value).apply();
    }

    // 通用sharePreference
    public static boolean getBooleanPref(Context context, String key) {
        // Defaults to true, so a key never written reads as set. StoreStickerItem writes false for
        // packages whose activeType is 0 or -1.
        return getPrefs(context).getBoolean(key, true);
    }

    public static void setBooleanPref(Context context, String key, boolean value) {
        getPrefs(context).edit().putBoolean(key, value).apply();
    }

}
