/*
 * A minimal in-process event bus. Subscribers are registered against an event class and stored
 * under that class's name. Publishing looks up the list for the event's exact runtime class and
 * calls the subscribers in the order they registered. Delivery runs either on the caller's thread,
 * where a subscriber can set the intercept flag to stop later subscribers, or on the runtime
 * thread pool. Any throwable raised while dispatching is passed to the runtime error log and never
 * reaches the sender.
 */
package com.ant.mobile.aspect.runtime.manager.event;

import com.ant.mobile.aspect.runtime.AntMobileAspectRuntime;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * EventBus
 */
public class EventCenter {
    private static EventCenter instance;

    /**
     * Maps an event class name to its subscribers in registration order; registering the same
     * subscriber twice makes it run twice per event.
     */
    private Map<String, List<EventSubscriber<?>>> subscriberMap = new ConcurrentHashMap<>();


    private EventCenter() {

    }

    public static synchronized EventCenter getInstance() {
        if (instance == null) {
            instance = new EventCenter();
        }
        return instance;
    }


    //订阅事件
    @SuppressWarnings("unchecked")
    public synchronized <T extends BaseEvent<?>, E extends EventSubscriber<T>> void register(Class<T> event, E eventSubscriber) {
        // The list is fetched or created, appended to, and then put back, so the first
        // registration for a class creates its entry.
        String name = event.getName();
        List<EventSubscriber<?>> list = subscriberMap.get(name);
        if (list == null) {
            list = new CopyOnWriteArrayList<>();
        }
        list.add(eventSubscriber);
        subscriberMap.put(name, list);
    }

    //发送事件
    @SuppressWarnings("unchecked")
    public <T extends BaseEvent<?>> boolean sendEvent(final T baseEvent) {
        try {
            // The lookup uses the exact runtime class name, so a subscriber registered for a
            // superclass does not receive events of its subclasses.
            final List<EventSubscriber<?>> subscribers = subscriberMap.get(baseEvent.getClass().getName());
            if (subscribers == null || subscribers.isEmpty()) {
                return false;
            }
            // In Sync mode the result is true only when some subscriber marked the event
            // intercepted, and every subscriber after it is skipped.
            if (baseEvent.getMode() == IEvent.Sync) {
                for (EventSubscriber<?> subscriber : subscribers) {
                    ((EventSubscriber<T>) subscriber).onEvent(baseEvent);
                    if (baseEvent.isIntercept()) {
                        return true;
                    }
                }
                return false;
            } else {
                // Any other mode hands delivery to the pool and falls through to return false at
                // once. Intercept flags are ignored on this path.
                AntMobileAspectRuntime.getMAThreadPool().submit(new Runnable() {
                    @Override
                    public void run() {
                        for (EventSubscriber<?> subscriber : subscribers) {
                            ((EventSubscriber<T>) subscriber).onEvent(baseEvent);
                        }
                    }
                });
            }
        } catch (Throwable tr) {
            AntMobileAspectRuntime.errorLog("event_send_sync", "BASE", AntMobileAspectRuntime.configVersion, tr);
        }
        return false;
    }

    /**
     * Always delivers on the calling thread with intercept short-circuiting, whatever getMode
     * returns.
     */
    @SuppressWarnings("unchecked")
    public <T extends BaseEvent<?>> boolean sendSyncEvent(final T event) {
        try {
            List<EventSubscriber<?>> list = subscriberMap.get(event.getClass().getName());
            if (list != null && !list.isEmpty()) {
                for (EventSubscriber<?> eventSubscriber : list) {
                    ((EventSubscriber<T>) eventSubscriber).onEvent(event);
                    if (event.isIntercept()) {
                        return true;
                    }
                }
            }
        } catch (Throwable tr) {
            AntMobileAspectRuntime.errorLog("event_send_sync", "BASE", AntMobileAspectRuntime.configVersion, tr);
        }
        return false;
    }

    /**
     * Runs sendSyncEvent on a pool thread, so intercept still stops later subscribers, but the
     * boolean result is discarded.
     */
    public <T extends BaseEvent<?>> void sendAsyncEvent(final T baseEvent) {
        AntMobileAspectRuntime.getMAThreadPool().submit(new Runnable() {
            @Override
            public void run() {
                sendSyncEvent(baseEvent);
            }
        });
    }


}
