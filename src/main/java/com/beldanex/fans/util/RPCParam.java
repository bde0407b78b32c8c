/*
 * Unboxes nullable RPC result fields, returning the given default when the value is null; the
 * one-argument getBoolean defaults to false.
 */
package com.beldanex.fans.util;

public class RPCParam {

    public static int getInt(Integer value, int defaultValue) {
        return value == null ? defaultValue : value;
    }

    public static boolean getBoolean(Boolean value) {
        return getBoolean(value, false);
    }

    public static boolean getBoolean(Boolean value, boolean defaultValue) {
        return value == null ? defaultValue : value;
    }

    public static String getString(String value, String defaultValue) {
        return value == null ? defaultValue : value;
    }
}
