/*
 * Reads one tattoo sticker set from its JSON object into public fields. parse fills an item with
 * defaults and overrides them from the object: type 0 and locked false when absent, three columns
 * unless a positive spanCount is given, and only non-empty URI strings kept in their JSON order.
 */
package com.jalralin.collagemaker.store.bean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A tattoo sticker set read from an asset config.json:
 * {"type": int, "locked": bool, "spanCount": int, "stickerList": [uri string, ...]}.
 * The URIs name the sticker images, e.g. "file:///android_asset/tattoo_sticker/x/t1.png".
 */
public final class TattooStoreItem {
    public int type;
    public boolean locked;
    /**
     * Kept at 3 when parse meets a zero or negative spanCount, e.g. -2 still gives three columns.
     */
    public int spanCount = 3;
    public List<String> stickerList = new ArrayList<>();

    /**
     * Null for a null object. A missing or non-positive spanCount stays 3; empty entries are
     * skipped.
     */
    public static TattooStoreItem parse(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        TattooStoreItem item = new TattooStoreItem();
        item.type = jsonObject.optInt("type", 0);
        item.locked = jsonObject.optBoolean("locked", false);
        int spanCount = jsonObject.optInt("spanCount", 3);
        if (spanCount > 0) {
            item.spanCount = spanCount;
        }
        JSONArray array = jsonObject.optJSONArray("stickerList");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                String uri = array.optString(i, null);
                if (uri != null && !uri.isEmpty()) {
                    item.stickerList.add(uri);
                }
            }
        }
        return item;
    }
}
