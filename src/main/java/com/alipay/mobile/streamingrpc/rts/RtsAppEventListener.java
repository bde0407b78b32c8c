/*
 * A lazily created singleton that logs foreground and background moves. When StreamRpcConfig
 * enables background reporting, it forwards the new state to the service from RtsServiceFactory,
 * passing true for foreground and false for background.
 */
package com.alipay.mobile.streamingrpc.rts;

import com.alipay.mobile.common.transport.utils.LogCatUtil;
import com.alipay.mobile.streamingrpc.io.stub.StreamRpcConfig;
import com.alipay.mobile.streamingrpc.rts.api.RtsServiceFactory;

public class RtsAppEventListener {

    private static String              TAG               = "RtsAppEventListener";

    private static RtsAppEventListener rtsAppEventListener  = null;

    /**
     * The unlocked read lets callers skip the lock once the instance exists. The second check
     * inside the lock stops two first callers racing in from each building their own instance.
     */
    public static final RtsAppEventListener getInstance() {
        if (rtsAppEventListener != null) {
            return rtsAppEventListener;
        }

        synchronized (RtsAppEventListener.class) {
            if (rtsAppEventListener != null) {
                return rtsAppEventListener;
            }

            rtsAppEventListener = new RtsAppEventListener();
        }
        return rtsAppEventListener;
    }

    public void onMoveToBackground() {
        LogCatUtil.info(TAG, "onMoveToBackground");

        if(!StreamRpcConfig.isEnableReportRtsBackground()) {
            return;
        }

        RtsServiceFactory.getRtsService().sendAppStatus(false);
    }

    public void onMoveToForeground() {
        LogCatUtil.info(TAG, "onMoveToForeground");

        if(!StreamRpcConfig.isEnableReportRtsBackground()) {
            return;
        }

        RtsServiceFactory.getRtsService().sendAppStatus(true);
    }
}
