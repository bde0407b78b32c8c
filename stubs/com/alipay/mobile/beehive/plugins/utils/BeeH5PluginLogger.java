// Stand-in for the mPaaS beehive H5 plugin logger: writes to Android's log.
package com.alipay.mobile.beehive.plugins.utils;

import android.util.Log;

public class BeeH5PluginLogger {
    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }
}
