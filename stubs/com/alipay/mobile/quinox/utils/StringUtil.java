// Stand-in for the mPaaS (Quinox) string helper.
package com.alipay.mobile.quinox.utils;

import java.util.Collection;

public class StringUtil {
    /** The items' texts joined by commas, in brackets; "null" for no collection. */
    public static String collection2String(Collection<?> collection) {
        return collection == null ? "null" : collection.toString();
    }
}
