// Stand-in for the mPaaS beehive parser of a page call's parameters, with defaults for missing keys.
package com.alipay.mobile.beehive.plugins.utils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class H5ParamParser {

    /** A JSON array of strings, or a single string as a one-entry array; def when missing. */
    public static String[] getStringArr(JSONObject param, String key, String[] def) {
        Object value = param == null ? null : param.get(key);
        if (value instanceof JSONArray) {
            return ((JSONArray) value).toJavaList(String.class).toArray(new String[0]);
        }
        if (value instanceof String) {
            return new String[]{(String) value};
        }
        return def;
    }

    public static boolean getBoolean(JSONObject param, String key) {
        return getBoolean(param, key, false);
    }

    public static boolean getBoolean(JSONObject param, String key, boolean def) {
        return param == null || !param.containsKey(key) ? def : param.getBooleanValue(key);
    }

    public static float getFloat(JSONObject param, String key) {
        return param == null || !param.containsKey(key) ? 0f : param.getFloatValue(key);
    }

    public static int getInt(JSONObject param, String key, int def) {
        return param == null || !param.containsKey(key) ? def : param.getIntValue(key);
    }
}
