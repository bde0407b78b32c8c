// Stand-in for the InsightAR SDK's activity holder: keeps the activity that hosts the AR view.
package com.netease.insightar.base.util;

import android.app.Activity;

import java.lang.ref.WeakReference;

public final class ActivityHelper {
    private static WeakReference<Activity> current = new WeakReference<>(null);

    private ActivityHelper() {
    }

    public static void setup(Activity activity) {
        current = new WeakReference<>(activity);
    }
}
