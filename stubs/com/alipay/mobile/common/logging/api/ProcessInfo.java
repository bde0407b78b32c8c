// Stand-in for the mPaaS process info: tells whether this is the app's main process.
package com.alipay.mobile.common.logging.api;

import android.app.Application;
import android.content.Context;

import com.alipay.mobile.framework.LauncherApplicationAgent;

public class ProcessInfo {
    public boolean isMainProcess() {
        Context context = LauncherApplicationAgent.getInstance().getApplicationContext();
        if (context == null) {
            return true;
        }
        String processName = Application.getProcessName();
        return processName == null || processName.equals(context.getPackageName());
    }
}
