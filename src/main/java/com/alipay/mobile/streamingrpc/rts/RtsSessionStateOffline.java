/*
 * Offline session state: it keeps every base handler except onFinish, which always returns true.
 */
package com.alipay.mobile.streamingrpc.rts;

import com.alipay.mobile.common.transport.utils.LogCatUtil;

public class RtsSessionStateOffline extends RtsSessionStateBase {

    private final static String TAG = "RtsSessionStateOffline";

    public RtsSessionStateOffline(RtsMeetingType type) {
        super(type);
    }

    @Override
    public final String stateName() {
        return "Offline";
    }

    @Override
    public boolean onFinish(int error, int reConnCount, boolean fgLogin, boolean smallWindow) {
        LogCatUtil.info(TAG, "["+ stateName() +"] onFinish, error=" + error
                      + ",reConnCnt=" + reConnCount + ",fgLogin=" + fgLogin + ", smallWindow=" + smallWindow);
        // The base class's login attempt and foreground and small-window checks are all skipped.
        return true;
    }
}
