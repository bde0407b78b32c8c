// Stand-in for the mPaaS network SDK's app facts: the mPaaS app name from the manifest, version and name, and
// whether the app is in the background.
package com.alipay.mobile.common.netsdkextdependapi.appinfo;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.common.transport.utils.MiscUtils;
import com.alipay.mobile.common.transport.utils.TransportEnvUtil;

public final class AppInfoUtil {
    private AppInfoUtil() {
    }

    /** The manifest's meta-data "appId" (the mPaaS app name), else the package name. */
    public static String getMpaasAppNameForMPaaS() {
        Context context = TransportEnvUtil.getContext();
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.get("appId") != null) {
                return String.valueOf(info.metaData.get("appId"));
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return context.getPackageName();
    }

    public static String getProductVersion() {
        return LoggerFactory.getLogContext().getProductVersion();
    }

    public static String getProductName() {
        return TransportEnvUtil.getContext().getPackageName();
    }

    public static boolean isInBackground() {
        return !MiscUtils.isAtFrontDesk(TransportEnvUtil.getContext());
    }
}
