// Stand-in for the InsightAR SDK's string helpers: JSON object test and int parsing with a default.
package com.netease.insightar.base.util;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class StringUtil {
    private StringUtil() {
    }

    public static boolean isJson(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        try {
            new JSONObject(text);
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    public static int parseInt(String text, int defaultValue) {
        try {
            return Integer.parseInt(text.trim());
        } catch (RuntimeException e) {
            return defaultValue;
        }
    }
}
