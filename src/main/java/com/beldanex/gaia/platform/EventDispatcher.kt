/*
 * Hands the app's events (sent by the host through dispatch) to the Gaia listeners of their type.
 * The first listener of a type asks the host, through EventRegistry, to start sending that type;
 * the last one to leave asks it to stop.
 */
package com.beldanex.gaia.platform

internal object EventDispatcher {

    val instance: EventDispatcher
        get() = this

    private val listeners = mutableMapOf<Event.EventType, MutableList<EventListener>>()

    fun subscribe(type: Event.EventType, listener: EventListener) {
        synchronized(listeners) {
            val list = listeners.getOrPut(type) { mutableListOf() }
            list.add(listener)
            if (list.size == 1) {
                EventRegistry.onSubscribed(type)
            }
        }
    }

    fun unsubscribe(type: Event.EventType, listener: EventListener) {
        synchronized(listeners) {
            val list = listeners[type] ?: return
            if (list.remove(listener) && list.isEmpty()) {
                EventRegistry.onUnsubscribed(type)
            }
        }
    }

    fun dispatch(event: Event?) {
        event ?: return
        val targets = synchronized(listeners) { listeners[event.eventType]?.toList() } ?: return
        targets.forEach { it.onEvent(event) }
    }
}
