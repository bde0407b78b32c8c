// Stand-in for the mPaaS micro application: the app unit that screens are started for. Here the
// whole app is one micro application.
package com.alipay.mobile.framework.app;

import com.alipay.mobile.framework.MicroApplicationContext;

public class MicroApplication {
    private final String appId;
    private final MicroApplicationContext context;

    public MicroApplication(String appId, MicroApplicationContext context) {
        this.appId = appId;
        this.context = context;
    }

    public String getAppId() { return appId; }

    public MicroApplicationContext getMicroApplicationContext() { return context; }
}
