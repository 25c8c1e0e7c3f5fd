/*
 * Reads typed values from a JSONObject without throwing: each getter returns a default when the
 * key is absent, holds JSON null, or cannot be read as the requested type. The two-argument
 * overloads set fixed defaults, -1 for numbers, an empty string, false, and null for objects and
 * arrays, and pass them to the overloads that take an explicit default.
 */
package com.evrenor.evrenor.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SBJSONUtils {
    public static int getInt(JSONObject js, String param) {
        return getInt(js, param, -1);
    }
    public static long getLong(JSONObject js, String param) {
        return getLong(js, param, -1L);
    }

    /**
     * isNull is true for both an absent key and an explicit null, so both keep def. A value of the
     * wrong type raises JSONException, which is printed and also leaves def.
     */
    public static int getInt(JSONObject js, String param, int def) {
        int result = def;
        try {
            if (!js.isNull(param)) result = js.getInt(param);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static long getLong(JSONObject js, String param, long def) {
        long result = def;
        try {
            if (!js.isNull(param)) result = js.getLong(param);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String getString(JSONObject js, String param) {
        return getString(js, param, "");
    }

    public static String getString(JSONObject js, String param, String def) {
        String result = def;
        try {
            if (!js.isNull(param)) result = js.getString(param);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static double getDouble(JSONObject js, String param) {
        return getDouble(js, param, -1d);
    }

    public static double getDouble(JSONObject js, String param, double def) {
        double result = def;
        try {
            if (!js.isNull(param)) result = js.getDouble(param);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static boolean getBoolean(JSONObject js, String param) {
        return getBoolean(js, param, false);
    }

    public static boolean getBoolean(JSONObject js, String param, boolean def) {
        boolean result = def;
        try {
            if (!js.isNull(param)) result = js.getBoolean(param);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns null rather than an empty object when the value is missing, null or not an object,
     * so callers must check before use.
     */
    public static JSONObject getJSONObject(JSONObject js, String param) {
        JSONObject result = null;
        try {
            if (!js.isNull(param)) result = js.getJSONObject(param);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Like getJSONObject, gives null for a missing, null or non-array value.
     */
    public static JSONArray getJSONArray(JSONObject js, String param) {
        JSONArray result = null;
        try {
            if (!js.isNull(param)) result = js.getJSONArray(param);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }
}
