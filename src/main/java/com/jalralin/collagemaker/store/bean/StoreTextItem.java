/*
 * Parses a JSON object into a text overlay's placement (left, right, top), text, font, size, color
 * and alignment.
 */
package com.jalralin.collagemaker.store.bean;

import org.json.JSONObject;

public final class StoreTextItem {
    public float left;

    public float right;

    public float top;

    public String text;

    public String font;

    public int textSize;

    public String textColor;

    public String textAlignment;

    /**
     * Returns null for null input or if parsing throws, because the result is assigned only after
     * every field is read. Absent numbers give NaN for the floats and 0 for textSize, and absent
     * strings give empty strings.
     */
    public static StoreTextItem fromJson(JSONObject jsonObject) {
        StoreTextItem storeTextItem = null;
        if (jsonObject != null) {
            try {
                StoreTextItem item = new StoreTextItem();
                item.text = jsonObject.optString("text");
                item.font = jsonObject.optString("font");
                item.top = (float) jsonObject.optDouble("top");
                item.left = (float) jsonObject.optDouble("left");
                item.right = (float) jsonObject.optDouble("right");
                item.textSize = jsonObject.optInt("textSize");
                item.textColor = jsonObject.optString("textColor");
                item.textAlignment = jsonObject.optString("textAlignment");
                storeTextItem = item;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return storeTextItem;
    }
}
