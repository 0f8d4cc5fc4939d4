/*
 * Builds a colour store item from its JSON description. It copies the shared StoreItem fields, the
 * colour, letter, thumbnail and package URL, and the nested sale page. packageName is the part of
 * the lowercased package ID after its last dot. Parsing an item with activeType 0 also sets that
 * package's boolean billing preference to false.
 */
package com.jalralin.collagemaker.store.bean;

import com.jalralin.collagemaker.activity.CollageMakerApplication;
import com.jalralin.collagemaker.store.billing.BillingPrefs;

import java.util.Locale;

import org.json.JSONObject;

public final class StoreColorItem extends StoreItem {
    public String colorHex;
    public String letter;
    public String thumbUrl;

    public static StoreColorItem parse(JSONObject paramJSONObject) {
        if (paramJSONObject == null) {
            return null;
        }
        StoreColorItem localStoreColorItem = new StoreColorItem();
        // The raw JSON text is kept alongside the parsed fields.
        localStoreColorItem.json = paramJSONObject.toString();
        localStoreColorItem.startVersion = paramJSONObject.optInt("startVersion");
        localStoreColorItem.activeType = paramJSONObject.optInt("activeType");
        localStoreColorItem.order = paramJSONObject.optInt("order");
        localStoreColorItem.showInTab = paramJSONObject.optBoolean("showInTab");
        localStoreColorItem.orderInTab = paramJSONObject.optInt("orderInTab");
        localStoreColorItem.iconUrl = paramJSONObject.optString("iconURL");
        localStoreColorItem.unlockIconUrl = paramJSONObject.optString("unlockIconUrl");
        localStoreColorItem.thumbUrl = paramJSONObject.optString("thumbUrl");
        localStoreColorItem.packageId = paramJSONObject.optString("packageID");
        if (localStoreColorItem.packageId != null) {
            localStoreColorItem.packageId = localStoreColorItem.packageId.toLowerCase(Locale.ENGLISH);
            // The ID "a.b.NeonPack" becomes "a.b.neonpack" with packageName "neonpack"; an ID with
            // no dot is used whole.
            int i = localStoreColorItem.packageId.lastIndexOf(".");
            if (i >= 0) {
                localStoreColorItem.packageName = localStoreColorItem.packageId.substring(i + 1);
            } else {
                localStoreColorItem.packageName = localStoreColorItem.packageId;
            }
        }
        // Runs after packageName is derived, because packageName is the preference key; the flag
        // is written false each time such an item is parsed.
        if (localStoreColorItem.activeType == 0) {
            BillingPrefs.setBooleanPref(CollageMakerApplication.getAppContext(), localStoreColorItem.packageName, false);
        }
        localStoreColorItem.colorHex = paramJSONObject.optString("color");
        localStoreColorItem.count = paramJSONObject.optInt("count");
        localStoreColorItem.letter = paramJSONObject.optString("letter");
        localStoreColorItem.packageUrl = paramJSONObject.optString("packageURL");
        localStoreColorItem.salePage = SalePage.parse(paramJSONObject.optJSONObject("salePage"));
        return localStoreColorItem;
    }
}
