/*
 * Base class for callbacks that EventCenter calls with each matching event.
 */
package com.ant.mobile.aspect.runtime.manager.event;

public abstract class EventSubscriber<T extends BaseEvent<?>> {
    public abstract void onEvent(T event);
}
