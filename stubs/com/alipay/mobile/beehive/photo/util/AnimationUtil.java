// Stand-in for the mPaaS beehive animation helper: a fade between the screens.
package com.alipay.mobile.beehive.photo.util;

import android.app.Activity;

public class AnimationUtil {
    public static void fadeInFadeOut(Activity activity) {
        if (activity != null) {
            activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }
}
