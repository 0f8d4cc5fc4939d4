package com.jalralin.collagemaker.store.bean;

import android.graphics.PointF;

import org.json.JSONArray;
import org.json.JSONObject;

public final class StoreMaskItem {
    public String mask;
    public PointF[] points;


    /**
     * A null object returns null. A missing "pointFs" array leaves points null but keeps mask.
     */
    public static StoreMaskItem parse(JSONObject object) {
        if (object == null) {
            return null;
        }
        StoreMaskItem storeMaskItem = new StoreMaskItem();
        try {
            storeMaskItem.mask = object.optString("mask");
            JSONArray optJSONArray = object.optJSONArray("pointFs");
            storeMaskItem.points = new PointF[optJSONArray.length()];
            for (int i = 0; i < optJSONArray.length(); i++) {
                String optString = optJSONArray.optString(i);
                int indexOf;
                PointF pointF;
                // Each point is stored as "x,y"; malformed entries become (-1, -1)
                if (optString != null && (indexOf = optString.indexOf(',')) > 0) {
                    pointF = new PointF(Float.parseFloat(optString.substring(0, indexOf)), Float.parseFloat(optString.substring(indexOf + 1)));
                } else {
                    pointF = new PointF(-1.0f, -1.0f);
                }
                storeMaskItem.points[i] = pointF;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return storeMaskItem;
    }
}
