/*
 * A pool task that passes one invocation context to MonitorManager. It does so only while the
 * runtime monitor flag is on and the context is non-null.
 */
package com.ant.mobile.aspect.runtime.manager.log;

import com.ant.mobile.aspect.runtime.AntMobileAspectRuntime;
import com.ant.mobile.aspect.runtime.manager.MonitorManager;
import com.ant.mobile.aspect.runtime.model.AspectInvokeContext;

public class MonitorLog implements Runnable {

    private AspectInvokeContext aspectInvokeContext;

    public MonitorLog(AspectInvokeContext aspectInvokeContext) {
        this.aspectInvokeContext = aspectInvokeContext;
    }

    @Override
    public void run() {
        try {
            // All throwables are caught below and ignored, so a monitoring failure never
            // propagates to the pool thread.
            if (AntMobileAspectRuntime.monitorEnable && aspectInvokeContext != null) {
                MonitorManager.getInstance().insert(aspectInvokeContext);
            }
        } catch (Throwable bt) {
        }
    }
}
