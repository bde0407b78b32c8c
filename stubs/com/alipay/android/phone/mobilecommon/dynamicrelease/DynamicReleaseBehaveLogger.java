// Stand-in for the mPaaS dynamic-release behaviour log: exceptions go to the trace log.
package com.alipay.android.phone.mobilecommon.dynamicrelease;

import com.alipay.mobile.common.logging.api.LoggerFactory;

public class DynamicReleaseBehaveLogger {
    public static void writeExceptionLog(String action, String message, Throwable throwable) {
        LoggerFactory.getTraceLogger().error("DynamicRelease", action + ": " + message, throwable);
    }
}
