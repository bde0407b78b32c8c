/*
 * Regex test used by argument, stack and filter rules: an empty pattern sets no condition; an
 * invalid one matches nothing.
 */
package com.ant.mobile.aspect.runtime.util;

import android.text.TextUtils;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class RegxUtil {
    public static boolean checkMatch(String text, String pattern) {
        if (TextUtils.isEmpty(pattern)) {
            return true;
        }
        if (text == null) {
            return false;
        }
        try {
            return Pattern.compile(pattern).matcher(text).find();
        } catch (PatternSyntaxException e) {
            return false;
        }
    }
}
