// Stand-in for the mPaaS transport's performance log upload: no log server, so the record goes to the device log.
package com.alipay.mobile.common.transport.monitor;

import com.alipay.mobile.common.netsdkextdependapi.monitorinfo.MonitorLoggerModel;
import com.alipay.mobile.common.transport.utils.LogCatUtil;

public final class MonitorLoggerUtils {
    private MonitorLoggerUtils() {
    }

    public static void uploadPerfLog(MonitorLoggerModel model) {
        LogCatUtil.info("MonitorLoggerUtils", "perf " + model);
    }
}
