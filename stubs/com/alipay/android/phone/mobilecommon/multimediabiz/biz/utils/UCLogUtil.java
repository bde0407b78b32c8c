// Stand-in for the mPaaS multimedia SDK's UCLogUtil: its behaviour logs go to android.util.Log
// (the log server is not here).
package com.alipay.android.phone.mobilecommon.multimediabiz.biz.utils;

import android.util.Log;

import java.util.Map;

public class UCLogUtil {
    private static final String TAG = "UCLogUtil";

    public static void UC_MM_BIZ_UNAVAILBLE(String type, String code) {
        Log.d(TAG, "biz unavailable type=" + type + ", code=" + code);
    }

    public static void UC_MM_C50(String errorCode, String loadingTime, Map<String, String> params) {
        Log.d(TAG, "UC-MM-C50 error=" + errorCode + ", loading=" + loadingTime + ", " + params);
    }
}
