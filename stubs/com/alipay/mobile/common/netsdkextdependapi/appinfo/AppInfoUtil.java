// Stand-in for the mPaaS network SDK's app facts: the mPaaS app name from the manifest, version and name, and
// whether the app is in the background.
package com.alipay.mobile.common.netsdkextdependapi.appinfo;

import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.common.logging.util.MpaasPropertiesUtil;
import com.alipay.mobile.common.transport.utils.MiscUtils;
import com.alipay.mobile.common.transport.utils.TransportEnvUtil;

public final class AppInfoUtil {
    private AppInfoUtil() {
    }

    /** The manifest's mPaaS app id. */
    public static String getMpaasAppNameForMPaaS() {
        return MpaasPropertiesUtil.getAppID(TransportEnvUtil.getContext());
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
