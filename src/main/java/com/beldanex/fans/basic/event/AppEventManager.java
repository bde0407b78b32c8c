/*
 * Keeps one process-wide map from each AppEvent.Kind to a set of listeners and delivers events to
 * them. Listeners are added only on the main thread and removed from every kind at once. Dispatch
 * copies a kind's set under its lock before calling each listener, so callbacks may change
 * subscriptions.
 */
package com.beldanex.fans.basic.event;

import android.os.Looper;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class AppEventManager {
    /**
     * The holder class loads on the first getInstance call, so the single instance is built lazily
     * and only once, by class-initialization rules.
     */
    private static class SingletonHolder {
        private static final AppEventManager INSTANCE = new AppEventManager();
    }

    public static AppEventManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * 订阅某个类：
     * First key is AppEvent.Kind: 某种类型
     * HashSet<AppEventListener>: 某种类型对应的订阅者
     */
    private Map<AppEvent.Kind, HashSet<AppEventListener>> eventListMap = new ConcurrentHashMap<>();

    private AppEventManager() {

    }

    /**
     * 一定要注销
     */
    public void addListener(AppEvent.Kind type, AppEventListener listener) {
        // Any thread other than the main one, including a thread with no Looper, gets a
        // RuntimeException before the map is touched.
        if (!isMainThread()) {
            throw new RuntimeException("not Main thread !");
        }
        if (eventListMap == null) {
            eventListMap = new ConcurrentHashMap<>();
        }
        HashSet<AppEventListener> listeners = eventListMap.get(type);
        // A kind with no set yet gets a new one, stored by the put below; an existing set is
        // reused, and a listener already in it is not added twice.
        if (listeners == null) {
            listeners = new HashSet<>();
        }
        synchronized (listeners) {
            listeners.add(listener);
        }
        eventListMap.put(type, listeners);
    }

    public void addListener(AppEvent.Kind[] types, AppEventListener listener) {
        for (AppEvent.Kind type : types) {
            addListener(type, listener);
        }
    }

    public void register(AppEvent.Kind type, AppEventListener listener) {
        addListener(type, listener);
    }

    public void subscribe(AppEvent.Kind type, AppEventListener listener) {
        addListener(type, listener);
    }

    /**
     * 注销
     */
    public void removeListener(AppEventListener listener) {
        if (eventListMap == null) {
            return;
        }
        // Every kind is visited, so one call drops the listener from all kinds it joined; emptied
        // sets stay in the map and an unknown listener changes nothing.
        Set<AppEvent.Kind> keys = eventListMap.keySet();
        if (keys == null) {
            return;
        }
        for (AppEvent.Kind type : keys) {
            HashSet<AppEventListener> listeners = eventListMap.get(type);
            if (listeners != null) {
                synchronized (listeners) {
                    listeners.remove(listener);
                }
            }
        }
    }

    private boolean isMainThread() {
        return Looper.getMainLooper() == Looper.myLooper();
    }

    /**
     * 外界（发布者）：触发该类型的所有订阅者：可以做某事了
     */
    public void fireAppEvent(AppEvent.Kind type) {
        dispatch(type, null);
    }

    /**
     * Fires like fireAppEvent and hands each listener the given params.
     */
    public void dispatch(AppEvent.Kind type, Map<String, String> params) {
        if (eventListMap == null) {
            return;
        }
        HashSet<AppEventListener> listeners = eventListMap.get(type);
        if (listeners != null) {
            // Listeners are called outside the lock, on this copy, so a callback can add or remove
            // listeners without disturbing the loop; such changes apply from the next dispatch.
            // Call order follows HashSet iteration, not registration order.
            HashSet<AppEventListener> snapshot;
            synchronized (listeners) {
                snapshot = new HashSet<>(listeners);
            }
            for (AppEventListener listener : snapshot) {
                // Each listener gets a fresh AppEvent stamped at its own call time, while all of
                // them receive the same params map reference.
                AppEvent event = new AppEvent();
                event.kind = type;
                event.time = System.currentTimeMillis();
                event.params = params;
                listener.onAppEvent(event);
            }
        }
    }
}
