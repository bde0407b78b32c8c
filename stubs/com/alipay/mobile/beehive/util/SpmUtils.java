// Stand-in for the mPaaS beehive SPM helper: marks the request with the calling app and page.
package com.alipay.mobile.beehive.util;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.alipay.mobile.framework.app.MicroApplication;

public class SpmUtils {
    public static void addSourceAndBizTypeByTop(MicroApplication app, Activity top, Bundle extras) {
        if (extras == null) {
            return;
        }
        String appId = app == null ? null : app.getAppId();
        if (!TextUtils.isEmpty(appId) && !extras.containsKey("beeBizType")) {
            extras.putString("beeBizType", appId);
        }
        if (top != null && !extras.containsKey("beeSourcePage")) {
            extras.putString("beeSourcePage", top.getClass().getName());
        }
    }
}
