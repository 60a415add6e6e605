/*
 * Converts org.json trees into plain Java collections. jsonObjectToMap and jsonArrayToList pass
 * every value to toJava. toJava recurses into nested objects and arrays, maps JSONObject.NULL to
 * null, and returns every other value unchanged.
 */
package com.smartadserver.android.coresdk.util;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON helpers.
 */
public class SCSJSONUtil {

    /**
     * Converts a JSONObject into a Map, nested objects into Maps and arrays into ArrayLists.
     * JSON null values become null.
     */
    @NonNull
    public static Map<String, Object> jsonObjectToMap(@NonNull JSONObject jsonObject) throws JSONException {
        // HashMap keeps no key order. For example {"a":[1,{"b":null}]} becomes a map where a maps
        // to a list holding 1 and a map whose b maps to null.
        Map<String, Object> map = new HashMap<>();
        Iterator<String> keys = jsonObject.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, toJava(jsonObject.get(key)));
        }
        return map;
    }

    @NonNull
    private static List<Object> jsonArrayToList(@NonNull JSONArray jsonArray) throws JSONException {
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            list.add(toJava(jsonArray.get(i)));
        }
        return list;
    }

    @Nullable
    private static Object toJava(@Nullable Object value) throws JSONException {
        if (value instanceof JSONObject) {
            return jsonObjectToMap((JSONObject) value);
        } else if (value instanceof JSONArray) {
            return jsonArrayToList((JSONArray) value);
        } else if (value == JSONObject.NULL) {
            return null;
        }
        // Strings, numbers and booleans pass through as the same objects.
        return value;
    }
}
