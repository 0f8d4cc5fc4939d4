/*
 * Converts between JSON text and plain Java values through org.json. fromJson parses with
 * JSONTokener, and toJava turns the tree into lists and maps recursively. serialize runs the other
 * way, with toJson building JSONArray and JSONObject trees from collections and maps, and JSON
 * null maps to Java null in both directions.
 */
package com.jalralin.baseutils.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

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
            // nextValue reads one value of any kind; for example, [1,{"a":null}] gives a list
            // holding 1 and a map from a to null.
            return toJava(new JSONTokener(json).nextValue());
        } catch (JSONException | NullPointerException e) {
            // A null text also ends here, as a NullPointerException.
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
        // JSONObject.NULL stands for JSON null and becomes Java null, so the text null also makes
        // fromJson return null.
        return value == JSONObject.NULL ? null : value;
    }

    /**
     * JSON text of a plain value: lists and arrays, maps with text keys, texts, numbers,
     * booleans and null, nested in any way.
     */
    public static String serialize(Object value) throws IOException {
        try {
            Object json = toJson(value);
            // Only a top-level string needs quoting here; nested strings are quoted by JSONArray
            // or JSONObject toString, and NULL prints as null.
            return json instanceof String ? JSONObject.quote((String) json) : String.valueOf(json);
        } catch (JSONException e) {
            throw new IOException("can't write JSON for " + value, e);
        }
    }

    private static Object toJson(Object value) throws JSONException, IOException {
        if (value == null) {
            return JSONObject.NULL;
        }
        if (value instanceof Collection) {
            JSONArray array = new JSONArray();
            for (Object item : (Collection<?>) value) {
                array.put(toJson(item));
            }
            return array;
        }
        if (value instanceof Object[]) {
            // Only arrays of references match; an int[] falls through to the IOException below.
            return toJson(Arrays.asList((Object[]) value));
        }
        if (value instanceof Map) {
            JSONObject object = new JSONObject();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                // Keys go through String.valueOf, so a null key becomes "null", and when two keys
                // have the same text, the later one in iteration order wins.
                object.put(String.valueOf(entry.getKey()), toJson(entry.getValue()));
            }
            return object;
        }
        if (value instanceof String || value instanceof Number || value instanceof Boolean) {
            return value;
        }
        // Any other type, such as a Date, fails the whole call.
        throw new IOException("not a JSON value: " + value.getClass().getName());
    }
}
