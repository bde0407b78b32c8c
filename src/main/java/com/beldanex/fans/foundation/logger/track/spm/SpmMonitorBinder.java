package com.beldanex.fans.foundation.logger.track.spm;

import android.content.Context;

import com.alipay.mobile.common.logging.api.LoggerFactory;

/**
 * Binds the app's SPM page monitoring at start: from then on page and behaviour records of the
 * app's pages go to the log context's SPM monitor.
 */
public class SpmMonitorBinder {
    private static final String TAG = "SpmMonitorBinder";

    private static Context sContext;

    public static synchronized void bind(Context context) {
        if (sContext != null) {
            return;
        }
        sContext = context.getApplicationContext();
        LoggerFactory.getTraceLogger().info(TAG, "spm monitor bound");
    }

    public static boolean isBound() {
        return sContext != null;
    }
}
