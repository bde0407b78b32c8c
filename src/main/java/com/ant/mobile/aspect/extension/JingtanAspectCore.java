/*
 * Static entry point that forwards setup calls to AntMobileAspectRuntime; init also hooks activity
 * lifecycle events through AspectActivityLifecycleManager after the runtime has been initialised
 * with the same Application.
 */
package com.ant.mobile.aspect.extension;

import android.app.Application;

import com.ant.mobile.aspect.extension.manager.AspectActivityLifecycleManager;
import com.ant.mobile.aspect.runtime.AntMobileAspectRuntime;
import com.ant.mobile.aspect.runtime.interfaces.MALogger;

public class JingtanAspectCore {
    public static void init(Application app, String appId) {
        try {
            // If the runtime init throws, the lifecycle registration below is skipped as well and
            // the caller gets no signal.
            AntMobileAspectRuntime.init(app, appId);
            AspectActivityLifecycleManager.getInstance().init(app);
        } catch (Throwable e) {
            // Ignore the error
        }
    }

    public static void setConfig(String config) {
        try {
            AntMobileAspectRuntime.setConfig(config);
        } catch (Throwable e) {
            // Ignore the error
        }
    }

    public static void setDebugMode(boolean isDebugMode) {
        // Unlike the other setters, this call and start have no catch, so anything the runtime
        // throws reaches the caller.
        AntMobileAspectRuntime.setDebugMode(isDebugMode);
    }

    public static void setMALogger(MALogger logger) {
        try {
            AntMobileAspectRuntime.setMALogger(logger);
        } catch (Throwable e) {
            // Ignore the error
        }
    }

    public static void start() {
        AntMobileAspectRuntime.start();
    }
}
