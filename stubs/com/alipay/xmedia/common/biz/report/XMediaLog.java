// Stand-in for the xmedia SDK's XMediaLog: the behaviour log channel; an unavailability report
// is written to the Android log with its biz type, name, code and extra params.
package com.alipay.xmedia.common.biz.report;

import android.util.Log;

import java.util.Map;

public class XMediaLog {
    private static final String TAG = "XMediaLog";

    public static void reportUnavailable(String bizType, String name, String code, Map<String, String> extParams) {
        Log.i(TAG, "unavailable biz=" + bizType + " name=" + name + " code=" + code + " ext=" + extParams);
    }
}
