/*
 * Builds a collage template store item from JSON: the shared StoreItem fields, the image count,
 * the icon size, and three lists of image slots, text items and sticker placements, each element
 * parsed by its own class. packageName is the part of the lowercased package ID after its last
 * dot, and activeType 0 sets the package's billing flag to false during parsing. parseFromString
 * wraps parse for raw JSON text and returns null when that text is not a valid JSON object.
 */
package com.jalralin.collagemaker.store.bean;

import com.jalralin.baseutils.image.ImageSize;
import com.jalralin.collagemaker.activity.CollageMakerApplication;
import com.jalralin.collagemaker.store.billing.BillingPrefs;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class StoreTemplateItem extends StoreItem {
    public ImageSize iconSize;
    /**
     * The three lists start empty and parse only appends to them, so a missing or empty JSON array
     * leaves its list empty.
     */
    public List<StoreMaskItem> imageItems = new ArrayList<>();
    public List<StoreTextItem> textItems = new ArrayList<>();
    public List<StickerPlacement> stickerItems = new ArrayList<>();
    public int imageCount;

    /**
     * A JSONException from malformed text is printed and gives null.
     */
    public static StoreTemplateItem parseFromString(String paramString) {
        try {
            return parse(new JSONObject(paramString));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static StoreTemplateItem parse(JSONObject paramJSONObject) {
        if (paramJSONObject == null) {
            return null;
        }
        StoreTemplateItem storeTemplateBean = new StoreTemplateItem();
        storeTemplateBean.json = paramJSONObject.toString();
        storeTemplateBean.startVersion = paramJSONObject.optInt("startVersion");
        storeTemplateBean.activeType = paramJSONObject.optInt("activeType");
        storeTemplateBean.order = paramJSONObject.optInt("order");
        storeTemplateBean.orderInTab = paramJSONObject.optInt("order");
        storeTemplateBean.imageCount = paramJSONObject.optInt("imageCount");
        storeTemplateBean.iconUrl = paramJSONObject.optString("iconURL");
        storeTemplateBean.unlockIconUrl = paramJSONObject.optString("unlockIconUrl");
        storeTemplateBean.packageId = paramJSONObject.optString("packageID");
        storeTemplateBean.iconSize = ImageSize.fromString(paramJSONObject.optString("iconSize"));
        if (storeTemplateBean.packageId != null) {
            storeTemplateBean.packageId = storeTemplateBean.packageId.toLowerCase(Locale.ENGLISH);
            int i = storeTemplateBean.packageId.lastIndexOf(".");
            if (i >= 0) {
                storeTemplateBean.packageName = storeTemplateBean.packageId.substring(i + 1);
            } else {
                storeTemplateBean.packageName = storeTemplateBean.packageId;
            }
        }
        storeTemplateBean.packageUrl = paramJSONObject.optString("packageURL");
        if (storeTemplateBean.activeType == 0) {
            // Runs after packageName is derived, because packageName is the preference key.
            BillingPrefs.setBooleanPref(CollageMakerApplication.getAppContext(), storeTemplateBean.packageName, false);
        }
        JSONArray localJSONArray = paramJSONObject.optJSONArray("imageItems");
        if ((localJSONArray != null) && (localJSONArray.length() > 0)) {
            for (int i = 0; i < localJSONArray.length(); i++) {
                // A non-object entry reaches StoreMaskItem.parse as null and adds a null element,
                // so list positions stay aligned with the JSON array.
                storeTemplateBean.imageItems.add(StoreMaskItem.parse(localJSONArray.optJSONObject(i)));
            }
        }
        localJSONArray = paramJSONObject.optJSONArray("textItems");
        if ((localJSONArray != null) && (localJSONArray.length() > 0)) {
            for (int i = 0; i < localJSONArray.length(); i++) {
                storeTemplateBean.textItems.add(StoreTextItem.fromJson(localJSONArray.optJSONObject(i)));
            }
        }
        localJSONArray = paramJSONObject.optJSONArray("stickerItems");
        if ((localJSONArray != null) && (localJSONArray.length() > 0)) {
            for (int i = 0; i < localJSONArray.length(); i++) {
                // A non-object entry, or one whose parsing throws, adds a null element at that
                // position.
                storeTemplateBean.stickerItems.add(StickerPlacement.parse(localJSONArray.optJSONObject(i)));
            }
        }
        // Null when the JSON has no salePage object.
        storeTemplateBean.salePage = SalePage.parse(paramJSONObject.optJSONObject("salePage"));
        return storeTemplateBean;
    }
}
