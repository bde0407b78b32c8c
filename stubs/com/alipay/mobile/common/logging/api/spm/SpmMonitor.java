// Stand-in for the mPaaS SPM page monitor: page start/end and click/exposure records, written to
// Android's log.
package com.alipay.mobile.common.logging.api.spm;

import android.util.Log;

import java.util.Map;

public class SpmMonitor {
    private static final String TAG = "SpmMonitor";

    public void pageOnCreate(Object page, String spmId) { Log.d(TAG, "create " + spmId); }

    public void pageOnResume(Object page, String spmId) { Log.d(TAG, "resume " + spmId); }

    public void pageOnPause(Object page, String spmId, String bizCode, Map<String, String> param) {
        Log.d(TAG, "pause " + spmId + " " + bizCode + " " + param);
    }

    public void pageOnPause(Object page, String spmId, String bizCode, Map<String, String> param, String extra) {
        Log.d(TAG, "pause " + spmId + " " + bizCode + " " + param + " " + extra);
    }

    public void pageOnDestroy(Object page) { Log.d(TAG, "destroy " + page); }

    public void behaviorClick(Object page, String spmId, String bizCode, int behaviorType, String entityId, Map<String, String> param) {
        Log.d(TAG, "click " + spmId + " " + bizCode + " " + param);
    }

    public void behaviorExpose(Object page, String spmId, String bizCode, int behaviorType, String entityId, Map<String, String> param) {
        Log.d(TAG, "expose " + spmId + " " + bizCode + " " + param);
    }
}
