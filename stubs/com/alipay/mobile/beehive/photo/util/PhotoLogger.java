// Stand-in for the mPaaS beehive photo logger: writes to Android's log.
package com.alipay.mobile.beehive.photo.util;

import android.util.Log;

public class PhotoLogger {
    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}
