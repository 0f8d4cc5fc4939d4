package com.jalralin.collagemaker.store.bean;

import com.jalralin.baseutils.utils.LogUtils;

import org.json.JSONObject;

public final class StickerPlacement {
    public String name;
    public float top;
    public float left;
    public float right;

    /**
     * Null input or a failure returns null. A missing coordinate reads as NaN, since optDouble has
     * no fallback.
     */
    public static StickerPlacement parse(JSONObject paramJSONObject) {
        if (paramJSONObject == null) {
            return null;
        }
        try {
            StickerPlacement localStickerItem = new StickerPlacement();
            localStickerItem.name = paramJSONObject.optString("name");
            localStickerItem.top = ((float) paramJSONObject.optDouble("top"));
            localStickerItem.left = ((float) paramJSONObject.optDouble("left"));
            localStickerItem.right = ((float) paramJSONObject.optDouble("right"));
            return localStickerItem;
        } catch (Exception e) {
            LogUtils.log("Sticker", "createByJsonObject Exception : " + e.getMessage());
            e.printStackTrace();
        }
        return null;
    }
}
