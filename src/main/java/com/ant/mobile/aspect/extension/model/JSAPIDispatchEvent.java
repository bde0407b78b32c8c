/*
 * An event whose payload is a JSAPIContext. The constructor stamps it with the proxy name and
 * start time from an AspectInvokeContext, leaving them unset when that context is null, and stores
 * the sync mode that getMode returns. The payload is attached later through setContext, so
 * getContext returns null until then.
 */
package com.ant.mobile.aspect.extension.model;

import com.ant.mobile.aspect.runtime.manager.event.BaseEvent;
import com.ant.mobile.aspect.runtime.model.AspectInvokeContext;

public class JSAPIDispatchEvent extends BaseEvent<JSAPIContext> {
    public String proxyName;
    public long startTime;
    public String checkRuleID;

    private JSAPIContext mContext;
    private int syncMode;

    public JSAPIDispatchEvent(AspectInvokeContext context, int syncMode) {
        if (context != null) {
            proxyName = context.proxyName;
            startTime = context.currentTimeMillis;
        }
        this.syncMode = syncMode;
    }

    @Override
    public JSAPIContext getContext() {
        return mContext;
    }

    @Override
    public int getMode() {
        return syncMode;
    }

    public void setContext(JSAPIContext context) {
        mContext = context;
    }
}
