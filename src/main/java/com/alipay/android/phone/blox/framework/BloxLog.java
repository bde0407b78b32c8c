/*
 * Static wrappers over Logger that add a fixed prefix to every tag and turn messages into strings.
 * The ObjectLog variants also put the object's hash code into the tag, so output from separate
 * instances can be told apart.
 */
package com.alipay.android.phone.blox.framework;

import com.alipay.xmedia.common.biz.log.Logger;

public class BloxLog {
    /**
     * Put in front of every tag, so "Graph" becomes "Blox_Java_Graph".
     */
    private static final String TAG_PREFIX = "Blox_Java_";

    public static void LogE(String tag, Object message) {
        // String.valueOf turns a null message into "null" instead of failing.
        Logger.E(TAG_PREFIX + tag, String.valueOf(message));
    }

    public static void ObjectLogE(Object object, String tag, Object message) {
        // The tag becomes prefix, hash code, underscore, tag: hash 1234 with tag "Run" gives
        // "Blox_Java_1234_Run". The object must be non-null, since hashCode is called on it.
        Logger.E(TAG_PREFIX + object.hashCode() + "_" + tag, String.valueOf(message));
    }

    public static void LogE(String tag, Object message, Throwable tr) {
        Logger.E(TAG_PREFIX + tag, String.valueOf(message), tr);
    }

    public static void ObjectLogE(Object object, String tag, Object message, Throwable tr) {
        // Same tag scheme as the other ObjectLog methods, with the Throwable passed on to Logger.
        Logger.E(TAG_PREFIX + object.hashCode() + "_" + tag, String.valueOf(message), tr);
    }

    public static void LogD(String tag, Object message) {
        Logger.D(TAG_PREFIX + tag, String.valueOf(message));
    }

    public static void LogI(String tag, Object message) {
        Logger.I(TAG_PREFIX + tag, String.valueOf(message));
    }

    public static void LogW(String tag, Object message) {
        Logger.W(TAG_PREFIX + tag, String.valueOf(message));
    }

    /**
     * The debug, info and warn object variants build the tag the same way.
     */
    public static void ObjectLogD(Object object, String tag, Object message) {
        Logger.D(TAG_PREFIX + object.hashCode() + "_" + tag, String.valueOf(message));
    }

    public static void ObjectLogI(Object object, String tag, Object message) {
        Logger.I(TAG_PREFIX + object.hashCode() + "_" + tag, String.valueOf(message));
    }

    public static void ObjectLogW(Object object, String tag, Object message) {
        Logger.W(TAG_PREFIX + object.hashCode() + "_" + tag, String.valueOf(message));
    }
}
