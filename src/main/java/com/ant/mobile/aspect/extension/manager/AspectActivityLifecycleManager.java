/*
 * Bridges Android activity lifecycle callbacks into AntMobileAspectRuntime. A lazily created
 * singleton owns one callback object, and init registers it on the given Application. From then
 * on, every lifecycle event of every activity is forwarded to AntMobileAspectRuntime.onStateChange
 * with the activity and the matching STATE constant. Nothing here unregisters the callback, so
 * forwarding lasts as long as the Application does.
 */
package com.ant.mobile.aspect.extension.manager;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.ant.mobile.aspect.runtime.AntMobileAspectRuntime;

/**
 * manage Activity lifecycle event
 */
public class AspectActivityLifecycleManager {


    private static AspectActivityLifecycleManager instance;
    private AspectActivityLifecycleManager() {}

    /**
     * Created on first call; the callback field is built by its field initializer during
     * construction, so it already exists when init registers it.
     */
    public static AspectActivityLifecycleManager getInstance() {
        if (instance == null) {
            instance = new AspectActivityLifecycleManager();
        }
        return instance;
    }

    /**
     * Meant to be called once per Application; it does not check for an earlier registration.
     */
    public void init(Application app) {
        app.registerActivityLifecycleCallbacks(mActivityLifecycleCallbacks);
    }

    /**
     * Each override maps one callback to its own STATE value; only the activity is passed on,
     * never savedInstanceState or outState.
     */
    private final Application.ActivityLifecycleCallbacks mActivityLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            AntMobileAspectRuntime.onStateChange(activity, AntMobileAspectRuntime.STATE.ACT_CREATED);
        }

        @Override
        public void onActivityStarted(Activity activity) {
            AntMobileAspectRuntime.onStateChange(activity, AntMobileAspectRuntime.STATE.ACT_STARTED);
        }

        @Override
        public void onActivityResumed(Activity activity) {
            AntMobileAspectRuntime.onStateChange(activity, AntMobileAspectRuntime.STATE.ACT_RESUMED);
        }

        @Override
        public void onActivityPaused(Activity activity) {
            AntMobileAspectRuntime.onStateChange(activity, AntMobileAspectRuntime.STATE.ACT_PAUSED);

        }

        @Override
        public void onActivityStopped(Activity activity) {
            AntMobileAspectRuntime.onStateChange(activity, AntMobileAspectRuntime.STATE.ACT_STOPPED);

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            AntMobileAspectRuntime.onStateChange(activity, AntMobileAspectRuntime.STATE.ACT_SAVE_INSTANCE_STATE);

        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            AntMobileAspectRuntime.onStateChange(activity, AntMobileAspectRuntime.STATE.ACT_DESTROYED);
        }
    };
}
