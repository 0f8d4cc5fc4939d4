/*
 * Builds a letter store item from JSON, copying the shared StoreItem fields, the count, the letter
 * and the sale page. Unlike the other item kinds, it derives packageName through
 * FontPanelUtils.toPackageName. An item with activeType 0 sets its billing flag to false during
 * parsing.
 */
package com.jalralin.collagemaker.store.bean;

import com.jalralin.collagemaker.activity.CollageMakerApplication;
import com.jalralin.collagemaker.share.FontPanelUtils;
import com.jalralin.collagemaker.store.billing.BillingPrefs;

import org.json.JSONObject;

public final class StoreLetterItem extends StoreItem {
    public String letter;

    public static StoreLetterItem parse(JSONObject paramJSONObject) {
        if (paramJSONObject == null) {
            return null;
        }
        StoreLetterItem localStoreLetterItem = new StoreLetterItem();
        localStoreLetterItem.json = paramJSONObject.toString();
        localStoreLetterItem.startVersion = paramJSONObject.optInt("startVersion");
        localStoreLetterItem.activeType = paramJSONObject.optInt("activeType");
        localStoreLetterItem.order = paramJSONObject.optInt("order");
        localStoreLetterItem.showInTab = paramJSONObject.optBoolean("showInTab");
        localStoreLetterItem.orderInTab = paramJSONObject.optInt("orderInTab");
        localStoreLetterItem.count = paramJSONObject.optInt("count");
        localStoreLetterItem.letter = paramJSONObject.optString("letter");
        localStoreLetterItem.iconUrl = paramJSONObject.optString("iconURL");
        localStoreLetterItem.unlockIconUrl = paramJSONObject.optString("unlockIconUrl");
        localStoreLetterItem.packageId = paramJSONObject.optString("packageID");
        if (localStoreLetterItem.packageId != null) {
            // The package ID is passed as read, without lowercasing.
            localStoreLetterItem.packageName = FontPanelUtils.toPackageName(localStoreLetterItem.packageId);
        }
        // Runs after packageName is set, because packageName is the preference key.
        if (localStoreLetterItem.activeType == 0) {
            BillingPrefs.setBooleanPref(CollageMakerApplication.getAppContext(), localStoreLetterItem.packageName, false);
        }
        localStoreLetterItem.packageUrl = paramJSONObject.optString("packageURL");
        localStoreLetterItem.salePage = SalePage.parse(paramJSONObject.optJSONObject("salePage"));
        return localStoreLetterItem;
    }
}
