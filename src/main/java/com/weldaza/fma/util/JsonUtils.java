/*
 * Helpers for reading org.json values: they turn a JSON array or a single object into a list
 * through a JsonParser, read loosely typed booleans, and check that a server response is a JSON
 * object or array.
 */
package com.weldaza.fma.util;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

import com.weldaza.fma.api.parser.JsonParser;
import com.weldaza.fma.error.ApiException;

/**
 * JSON utilities
 */
public class JsonUtils {
    private static final TimeZone UTC = TimeZone.getTimeZone("UTC");

    /**
     * Dispatches on the runtime type: an array goes to the overload below, a lone object becomes a
     * one-item list, and anything else, null included, yields an empty list. A null result from
     * the parser is dropped.
     */
    public static <T> List<T> parseList(Object obj, JsonParser<T> parser) {
        if (obj instanceof JSONArray) {
            return parseList((JSONArray)obj, parser);
        }

        List<T> list = new ArrayList<T>();
        if (obj instanceof JSONObject) {
            T item = parser.parseJson((JSONObject)obj);
            if (item != null) {
                list.add(item);
            }
        }
        return list;
    }

    public static <T> List<T> parseList(JSONArray jsonArray, JsonParser<T> parser) {
        List<T> list = new ArrayList<T>();

        if (jsonArray == null) {
            return list;
        }

        final int length = jsonArray.length();
        for (int i = 0; i < length; i++) {
            // optJSONObject gives null for elements that are not objects, so numbers, strings and
            // nested arrays are skipped instead of failing the whole list.
            JSONObject jsonObject = jsonArray.optJSONObject(i);

            if (jsonObject != null) {
                T item = parser.parseJson(jsonObject);
                if (item != null) {
                    list.add(item);
                }
            }
        }

        return list;
    }

    public static boolean getBoolean(JSONObject jsonObject, String key) {
        return getBoolean(jsonObject, key, false);
    }

    /**
     * jsonObject must be non-null. A missing key makes opt return null, which leads to the
     * fallback.
     */
    public static boolean getBoolean(JSONObject jsonObject, String key, boolean fallback) {
        return toBoolean(jsonObject.opt(key), fallback);
    }

    public static boolean toBoolean(Object value, boolean fallback) {
        if (value != null) {
            // False is tested first. Numbers are truncated by intValue, so 0.7 counts as false and
            // 1.9 as true.
            if (value.equals(Boolean.FALSE) || ((value instanceof String) && (((String) value).equalsIgnoreCase("false") || value.equals("0"))) || ((value instanceof Number) && (((Number) value).intValue() == 0))) {
                return false;
            }
            // Only Boolean.TRUE, "true" in any case, "1" or a number truncating to 1 give true.
            // Anything else, for example "yes" or 2, returns the fallback.
            if (value.equals(Boolean.TRUE) || (value instanceof String) && (((String) value).equalsIgnoreCase("true") || value.equals("1")) || (value instanceof Number) && (((Number) value).intValue() == 1)) {
                return true;
            } else {
                return fallback;
            }
        } else {
            return fallback;
        }
    }

    /**
     * Returns quietly for a JSONObject or JSONArray. Null and every other type throw an
     * ApiException carrying "FMA.UnexpectedServerResponse".
     */
    public static void validateResponse(Object jsonValue) throws ApiException {
        if (jsonValue instanceof JSONObject) {
            return;
        } else if (!(jsonValue instanceof JSONArray)) {
            throw new ApiException(null, "FMA.UnexpectedServerResponse",
                    "Unexpected server response");
        }
    }

}
