package com.beldanex.fans.basic.util;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells the authorization screens when the app goes to the background (its last started activity
 * stops) and comes back to the foreground (an activity starts again), as ForegroundMonitor, which
 * the application registers at its start, counts them.
 */
public class AuthEventBus {

    public interface AuthEventListener {
        void onAppForeground();

        void onAppBackground();
    }

    private static volatile AuthEventBus sInstance;

    private final List<AuthEventListener> listeners = new CopyOnWriteArrayList<>();

    public static AuthEventBus getInstance() {
        if (sInstance == null) {
            synchronized (AuthEventBus.class) {
                if (sInstance == null) {
                    sInstance = new AuthEventBus();
                }
            }
        }
        return sInstance;
    }

    private AuthEventBus() {
        ForegroundMonitor.getInstance().registerAppStatusListener(new ForegroundMonitor.AppStatusListener() {
            @Override
            public void onAppForeground() {
                for (AuthEventListener listener : listeners) {
                    listener.onAppForeground();
                }
            }

            @Override
            public void onAppBackground() {
                for (AuthEventListener listener : listeners) {
                    listener.onAppBackground();
                }
            }
        });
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
