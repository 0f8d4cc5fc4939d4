/*
 * Parses a named sticker placement with top, left and right offsets from JSON; a null input, or
 * any exception while parsing, gives null after the error is logged.
 */
package com.jalralin.collagemaker.store.bean;

import com.jalralin.baseutils.utils.LogUtils;

import org.json.JSONObject;

public final class StickerPlacement {
    public String name;
    public float top;
    public float left;
    public float right;

    public static StickerPlacement parse(JSONObject paramJSONObject) {
        if (paramJSONObject == null) {
            return null;
        }
        try {
            StickerPlacement placement = new StickerPlacement();
            placement.name = paramJSONObject.optString("name");
            // optDouble gives NaN for a missing or non-numeric field, so an absent offset becomes
            // NaN rather than zero.
            placement.top = ((float) paramJSONObject.optDouble("top"));
            placement.left = ((float) paramJSONObject.optDouble("left"));
            placement.right = ((float) paramJSONObject.optDouble("right"));
            return placement;
        } catch (Exception e) {
            LogUtils.log("Sticker", "createByJsonObject Exception : " + e.getMessage());
            e.printStackTrace();
        }
        return null;
    }
}
