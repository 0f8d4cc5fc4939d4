/*
 * Builds a sticker store entry from a JSON object. Each field is read with org.json's opt getters,
 * so absent keys fall back to defaults. A short package name is derived from the package id, and a
 * stored billing flag is cleared for packages whose activeType is 0 or -1.
 */
package com.jalralin.collagemaker.store.bean;

import com.jalralin.collagemaker.activity.CollageMakerApplication;
import com.jalralin.collagemaker.store.billing.BillingPrefs;

import java.util.Locale;

import org.json.JSONObject;

public final class StoreStickerItem extends StoreItem {
    public int stickerType;

    public boolean needMultiply;

    public int itemPerRow;

    public int orderInHome;

    public boolean showInHome;

    public float defaultScale;

    /**
     * Stays -1 until a caller assigns a position; fromJson never sets it.
     */
    public int position = -1;

    public long updateTime = 0L;

    /**
     * Sticker item type used as the footer of a StoreCollection.
     */
    public int styleType;

    public int sampleCount;

    public String previewPath;

    /**
     * Returns null for null input. Otherwise every key is optional: a missing int reads as 0, a
     * missing boolean as false and a missing string as an empty string.
     */
    public static StoreStickerItem fromJson(JSONObject jsonObj) {
        StoreStickerItem storeItem = null;
        if (jsonObj != null) {
            storeItem = new StoreStickerItem();
            storeItem.json = jsonObj.toString();
            storeItem.typeCode = jsonObj.optInt("type");
            storeItem.activeType = jsonObj.optInt("activeType");
            storeItem.stickerType = jsonObj.optInt("stickerType");
            storeItem.needMultiply = jsonObj.optBoolean("needMultiply", false);
            storeItem.itemPerRow = jsonObj.optInt("itemPerRow");
            storeItem.startVersion = jsonObj.optInt("startVersion");
            storeItem.order = jsonObj.optInt("order");
            storeItem.showInTab = jsonObj.optBoolean("showInTab");
            storeItem.orderInTab = jsonObj.optInt("orderInTab");
            storeItem.showInHome = jsonObj.optBoolean("showInHome");
            storeItem.orderInHome = jsonObj.optInt("orderInHome");
            // optDouble yields NaN when the key is absent, so a missing defaultScale becomes
            // Float.NaN rather than 0.
            storeItem.defaultScale = (float) jsonObj.optDouble("defaultScale");
            storeItem.count = jsonObj.optInt("count");
            storeItem.iconUrl = jsonObj.optString("iconURL");
            storeItem.unlockIconUrl = jsonObj.optString("unlockIconUrl");
            storeItem.packageId = jsonObj.optString("packageID");
            if (storeItem.packageId != null) {
                // Lower-casing with a fixed locale keeps the result independent of the device
                // language, e.g. "Com.X.Hearts" becomes "com.x.hearts" with name "hearts"; an id
                // with no dot is its own name.
                storeItem.packageId = storeItem.packageId.toLowerCase(Locale.ENGLISH);
                final int lastIndex = storeItem.packageId.lastIndexOf(".");
                if (lastIndex >= 0) {
                    storeItem.packageName = storeItem.packageId.substring(lastIndex + 1);
                } else {
                    storeItem.packageName = storeItem.packageId;
                }
            }
            storeItem.packageUrl = jsonObj.optString("packageURL");
            storeItem.salePage = SalePage.parse(jsonObj.optJSONObject("salePage"));
            // Writes false under the package name, overriding the true default that
            // BillingPrefs.getBooleanPref returns for keys never written.
            if (storeItem.activeType == 0 || storeItem.activeType == -1) {
                BillingPrefs.setBooleanPref(CollageMakerApplication.getAppContext(), storeItem.packageName, false);
            }
        }
        return storeItem;
    }
}
