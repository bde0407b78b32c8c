// Stand-in for the mPaaS automatic page tracker (MAS): notes each screen's life-cycle step in the
// trace log.
package com.mpaas.mas.adapter.api;

import android.app.Activity;

import com.alipay.mobile.common.logging.api.LoggerFactory;

public class MPTracker {
    private static final String TAG = "MPTracker";

    private static void note(String step, Object page) {
        LoggerFactory.getTraceLogger().debug(TAG, step + " " + page.getClass().getName());
    }

    public static void onActivityCreate(Activity activity) { note("activityCreate", activity); }

    public static void onActivityResume(Activity activity) { note("activityResume", activity); }

    public static void onActivityPause(Activity activity) { note("activityPause", activity); }

    public static void onActivityDestroy(Activity activity) { note("activityDestroy", activity); }

    public static void onActivityWindowFocusChanged(Activity activity, boolean hasFocus) {
        note("activityFocus=" + hasFocus, activity);
    }

    public static void onFragmentResume(Object fragment) { note("fragmentResume", fragment); }

    public static void onFragmentPause(Object fragment) { note("fragmentPause", fragment); }

    public static void onFragmentHiddenChanged(Object fragment, boolean hidden) { note("fragmentHidden=" + hidden, fragment); }

    public static void onFragmentDestroy(Object fragment) { note("fragmentDestroy", fragment); }
}
