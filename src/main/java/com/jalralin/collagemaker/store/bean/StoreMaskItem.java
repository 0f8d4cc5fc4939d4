/*
 * Parses one image slot of a template: a mask reference and an array of points read from "x,y"
 * strings. Any exception while parsing is printed, and the partly filled item is still returned,
 * so every non-null input gives an object.
 */
package com.jalralin.collagemaker.store.bean;

import android.graphics.PointF;

import org.json.JSONArray;
import org.json.JSONObject;

public final class StoreMaskItem {
    public String mask;
    public PointF[] points;


    public static StoreMaskItem parse(JSONObject object) {
        if (object == null) {
            return null;
        }
        StoreMaskItem storeMaskItem = new StoreMaskItem();
        try {
            storeMaskItem.mask = object.optString("mask");
            JSONArray pointArray = object.optJSONArray("pointFs");
            // When pointFs is absent, calling length on it throws, the exception is caught and
            // points stays null.
            storeMaskItem.points = new PointF[pointArray.length()];
            for (int i = 0; i < pointArray.length(); i++) {
                String pointText = pointArray.optString(i);
                int indexOf;
                PointF pointF;
                // Each point is stored as "x,y"; malformed entries become (-1, -1)
                if (pointText != null && (indexOf = pointText.indexOf(',')) > 0) {
                    // Needs at least one character before the comma: "3.5,2" gives (3.5, 2), while
                    // ",2" or "3" gives (-1, -1). A non-numeric part such as "a,2" throws, which
                    // ends the loop and leaves the later points null.
                    pointF = new PointF(Float.parseFloat(pointText.substring(0, indexOf)), Float.parseFloat(pointText.substring(indexOf + 1)));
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
