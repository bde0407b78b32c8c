/*
 * Tracks the app environment for the runtime. It holds the current Activity weakly so it can be
 * collected, along with the class name of the Activity it replaced. It also keeps the foreground
 * or background state and the moment the app went to background. State changes only through
 * setCurrentActivity, onBackground and onForeground.
 */
package com.ant.mobile.aspect.runtime.manager;

import android.app.Activity;
import android.os.SystemClock;

import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;

public class EnvInfoManager {

    private static EnvInfoManager instance;
    @Nullable
    private WeakReference<Activity> currentActivity;
    private String lastActivityName;

    /**
     * elapsedRealtime at the last onBackground, or -1 in foreground or before any state change.
     */
    public long preBgTimeStamp = -1;

    /**
     * -1 before any change, 1 after onBackground, 0 after onForeground.
     */
    public int state = -1;

    private EnvInfoManager() {
    }

    public static EnvInfoManager getInstance() {
        if (instance == null) {
            instance = new EnvInfoManager();
        }
        return instance;
    }

    @Nullable
    public Activity getCurrentActivity() {
        if (currentActivity != null) {
            return currentActivity.get();
        }
        return null;
    }

    @Nullable
    public String getCurrentActivityName() {
        if (currentActivity != null && currentActivity.get() != null) {
            return currentActivity.get().getClass().getName();
        }
        return null;
    }

    /**
     * Milliseconds spent in background, e.g. 10000 if onBackground ran 10 s ago; -1 when not in
     * background.
     */
    public long getStayInBgTime() {
        if (preBgTimeStamp == -1) {
            return -1;
        } else {
            return SystemClock.elapsedRealtime() - preBgTimeStamp;
        }
    }

    public void onBackground() {
        preBgTimeStamp = SystemClock.elapsedRealtime();
        state = 1;
    }

    public void onForeground() {
        preBgTimeStamp = -1;
        state = 0;
    }

    /**
     * Null clears the current Activity without touching the last name. Passing the same instance
     * again is ignored, so the last name changes only when the Activity actually switches. If the
     * old reference was already collected, the previous last name is kept.
     */
    public void setCurrentActivity(@Nullable Activity activity) {
        if (activity == null) {
            this.currentActivity = null;
        } else {
            if (currentActivity == null) {
                this.currentActivity = new WeakReference<> (activity);
            } else {
                if (currentActivity.get() != activity) {
                    setLastActivity(currentActivity.get());
                    this.currentActivity = new WeakReference<> (activity);
                }
            }

        }

    }

    public String getLastActivityName() {
        return lastActivityName;
    }

    public void setLastActivity(@Nullable Activity activity) {
        if (activity == null) {
            return;
        }
        lastActivityName = activity.getClass().getName();
    }

}
