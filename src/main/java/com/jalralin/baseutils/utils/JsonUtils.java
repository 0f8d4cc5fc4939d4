package com.jalralin.baseutils.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Reads JSON into plain Java values: arrays become ArrayLists, objects HashMaps.
 */
public final class JsonUtils {
    private JsonUtils() {
    }

    /**
     * Null for text that is not JSON.
     */
    public static Object fromJson(String json) {
        try {
            return toJava(new JSONTokener(json).nextValue());
        } catch (JSONException | NullPointerException e) {
            LogUtils.error("JsonUtils", "not JSON: " + json, e);
            return null;
        }
    }

    private static Object toJava(Object value) throws JSONException {
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            ArrayList<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(toJava(array.get(i)));
            }
            return list;
        }
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            HashMap<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, toJava(object.get(key)));
            }
            return map;
        }
        return value == JSONObject.NULL ? null : value;
    }
}
