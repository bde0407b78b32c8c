package com.calbetra.agileplugin.proxy;

import android.app.Activity;
import android.os.Bundle;

/**
 * The host-side base of a proxy activity: the plugin activity it forwards to, whether that is set
 * up, the activity the plugin activity is bound to (this one, or an outer proxy's host), the saved
 * state, and how far this activity's own lifecycle has come (0 new, 1 created, 2 started,
 * 3 resumed, 4 paused, 5 stopped, 6 destroyed).
 */
public abstract class SuperProxyActivity extends Activity {
    protected Activity mPluginActivityObject;
    protected volatile boolean mInitSuccess;
    protected Activity mRealActivity = this;
    protected Bundle mSavedInstanceState;
    private volatile int mActivityState;

    protected SuperProxyActivity() {
        registerActivityLifecycleCallbacks(new android.app.Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityPostCreated(Activity activity, Bundle savedInstanceState) {
                mActivityState = 1;
            }

            @Override
            public void onActivityPostStarted(Activity activity) {
                mActivityState = 2;
            }

            @Override
            public void onActivityPostResumed(Activity activity) {
                mActivityState = 3;
            }

            @Override
            public void onActivityPostPaused(Activity activity) {
                mActivityState = 4;
            }

            @Override
            public void onActivityPostStopped(Activity activity) {
                mActivityState = 5;
            }

            @Override
            public void onActivityPostDestroyed(Activity activity) {
                mActivityState = 6;
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    public int getActivityState() {
        return mActivityState;
    }
}
