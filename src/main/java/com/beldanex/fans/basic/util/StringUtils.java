package com.beldanex.fans.basic.util;

/**
 * Null-safe string checks and comparisons.
 */
public class StringUtils {

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNullOrEmpty(CharSequence s) {
        return isEmpty(s);
    }

    /**
     * True when the string is null or holds only whitespace.
     */
    public static boolean isBlank(CharSequence s) {
        if (s == null) {
            return true;
        }
        for (int i = 0; i < s.length(); i++) {
            if (!Character.isWhitespace(s.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when the string is null, empty or all whitespace.
     */
    public static boolean isSpace(CharSequence s) {
        return isBlank(s);
    }

    /**
     * Two nulls are equal; otherwise the contents are compared.
     */
    public static boolean equals(CharSequence a, CharSequence b) {
        if (a == b) {
            return true;
        }
        if (a == null || b == null || a.length() != b.length()) {
            return false;
        }
        return a.toString().contentEquals(b);
    }

    public static boolean isEqual(CharSequence a, CharSequence b) {
        return equals(a, b);
    }

    public static boolean isSame(CharSequence a, CharSequence b) {
        return equals(a, b);
    }

    public static boolean equalsIgnoreCase(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    /**
     * The parts of the string around matches of the regex; an empty array for null.
     */
    public static String[] split(String s, String regex) {
        if (s == null) {
            return new String[0];
        }
        return s.split(regex);
    }
}
