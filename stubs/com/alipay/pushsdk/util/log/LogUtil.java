// Stand-in for the push SDK's LogUtil: tagged logging to android.util.Log.
package com.alipay.pushsdk.util.log;

import android.util.Log;

public class LogUtil {
    public static String makeLogTag(Class<?> cls) {
        return "mPush." + cls.getSimpleName();
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }
}
