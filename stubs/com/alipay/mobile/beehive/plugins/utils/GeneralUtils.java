// Stand-in for the mPaaS beehive plugin helpers: the resources the plugin strings live in (the app's
// own here) and the framework's top micro application.
package com.alipay.mobile.beehive.plugins.utils;

import android.content.res.Resources;

import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.framework.app.MicroApplication;

public class GeneralUtils {
    public static Resources getBeehiveBundleResources() {
        return LauncherApplicationAgent.getInstance().getApplicationContext().getResources();
    }

    public static MicroApplication getTopApplication() {
        return LauncherApplicationAgent.getInstance().getMicroApplicationContext().getTopApplication();
    }
}
