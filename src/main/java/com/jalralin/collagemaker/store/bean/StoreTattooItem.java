/*
 * Builds a tattoo store item from JSON, copying the shared StoreItem fields and the sale page.
 * packageName is the part of the lowercased package ID after its last dot. The file name is the
 * last path segment of the package URL; it is set during parsing, and getFileName computes it
 * again when it is unset. Parsing an item with activeType 0 sets that package's billing flag to
 * false.
 */
package com.jalralin.collagemaker.store.bean;

import com.jalralin.collagemaker.activity.CollageMakerApplication;
import com.jalralin.collagemaker.store.billing.BillingPrefs;

import java.util.Locale;

import org.json.JSONObject;

public final class StoreTattooItem extends StoreItem {
    public String fileName;

    public static StoreTattooItem parse(JSONObject paramJSONObject) {
        if (paramJSONObject == null) {
            return null;
        }
        StoreTattooItem localStoreTattooItem = new StoreTattooItem();
        localStoreTattooItem.json = paramJSONObject.toString();
        localStoreTattooItem.startVersion = paramJSONObject.optInt("startVersion");
        localStoreTattooItem.activeType = paramJSONObject.optInt("activeType");
        localStoreTattooItem.order = paramJSONObject.optInt("order");
        localStoreTattooItem.orderInTab = paramJSONObject.optInt("order");
        localStoreTattooItem.iconUrl = paramJSONObject.optString("iconURL");
        localStoreTattooItem.unlockIconUrl = paramJSONObject.optString("unlockIconUrl");
        localStoreTattooItem.packageId = paramJSONObject.optString("packageID");
        if (localStoreTattooItem.packageId != null) {
            localStoreTattooItem.packageId = localStoreTattooItem.packageId.toLowerCase(Locale.ENGLISH);
            int i = localStoreTattooItem.packageId.lastIndexOf(".");
            if (i >= 0) {
                localStoreTattooItem.packageName = localStoreTattooItem.packageId.substring(i + 1);
            } else {
                localStoreTattooItem.packageName = localStoreTattooItem.packageId;
            }
        }
        if (localStoreTattooItem.activeType == 0) {
            // Runs after packageName is derived, because packageName is the preference key.
            BillingPrefs.setBooleanPref(CollageMakerApplication.getAppContext(), localStoreTattooItem.packageName, false);
        }
        localStoreTattooItem.packageUrl = paramJSONObject.optString("packageURL");
        if (localStoreTattooItem.packageUrl != null) {
            // lastIndexOf gives -1 when the URL has no slash, so substring(0) keeps the whole URL;
            // "x/y/pack.zip" gives "pack.zip".
            int i = localStoreTattooItem.packageUrl.lastIndexOf("/");
            localStoreTattooItem.fileName = localStoreTattooItem.packageUrl.substring(i + 1);
        }
        localStoreTattooItem.salePage = SalePage.parse(paramJSONObject.optJSONObject("salePage"));
        return localStoreTattooItem;
    }

    public final String getFileName() {
        // Recomputes only when fileName is null and a URL exists; otherwise it returns the stored
        // value, which may be null.
        if ((this.fileName == null) && (this.packageUrl != null)) {
            this.fileName = this.packageUrl.substring(this.packageUrl.lastIndexOf("/") + 1);
        }
        return this.fileName;
    }
}
