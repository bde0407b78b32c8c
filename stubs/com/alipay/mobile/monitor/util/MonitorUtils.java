// Stand-in for the mPaaS monitor SDK's helper: the log gateway of the manifest
// (<meta-data android:name="logging.gateway">), read through the logging manifest reader.
package com.alipay.mobile.monitor.util;

import com.alipay.mobile.common.logging.util.MpaasPropertiesUtil;
import com.alipay.mobile.framework.LauncherApplicationAgent;

public class MonitorUtils {
    public static String getLoggingGWFromManifest() {
        return MpaasPropertiesUtil.getKeyFromManifest(
                LauncherApplicationAgent.getInstance().getApplicationContext(), "logging.gateway");
    }
}
