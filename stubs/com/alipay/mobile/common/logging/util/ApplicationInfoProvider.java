// Stand-in for the mPaaS logging's application info: the app's ApplicationInfo with its manifest
// meta-data.
package com.alipay.mobile.common.logging.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.alipay.mobile.framework.LauncherApplicationAgent;

public class ApplicationInfoProvider {
    private static final ApplicationInfoProvider INSTANCE = new ApplicationInfoProvider();

    public static ApplicationInfoProvider getInstance() {
        return INSTANCE;
    }

    public ApplicationInfo getMetaDataAppInfo() {
        Context context = LauncherApplicationAgent.getInstance().getApplicationContext();
        if (context == null) {
            return null;
        }
        try {
            return context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
