package com.beldanex.fans.basic.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells the authorization screens when the app goes to the background (its last started activity
 * stops) and comes back to the foreground (an activity starts again). It counts started
 * activities through the application's lifecycle callbacks, registered on first use.
 */
public class AuthEventBus {

    public interface AuthEventListener {
        void onAppForeground();

        void onAppBackground();
    }

    private static volatile AuthEventBus sInstance;

    private final List<AuthEventListener> listeners = new CopyOnWriteArrayList<>();
    private int startedActivities;

    public static AuthEventBus getInstance() {
        if (sInstance == null) {
            synchronized (AuthEventBus.class) {
                if (sInstance == null) {
                    sInstance = new AuthEventBus(AppContextHolder.getContext());
                }
            }
        }
        return sInstance;
    }

    private AuthEventBus(Context context) {
        Context app = context == null ? null : context.getApplicationContext();
        if (app instanceof Application) {
            ((Application) app).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityStarted(Activity activity) {
                    if (startedActivities++ == 0) {
                        for (AuthEventListener listener : listeners) {
                            listener.onAppForeground();
                        }
                    }
                }

                @Override
                public void onActivityStopped(Activity activity) {
                    if (startedActivities > 0 && --startedActivities == 0) {
                        for (AuthEventListener listener : listeners) {
                            listener.onAppBackground();
                        }
                    }
                }

                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                }

                @Override
                public void onActivityResumed(Activity activity) {
                }

                @Override
                public void onActivityPaused(Activity activity) {
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                }
            });
        }
    }

    public void register(AuthEventListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregister(AuthEventListener listener) {
        listeners.remove(listener);
    }
}
