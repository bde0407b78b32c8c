/*
 * The host's side of the platform events: the host (the app's AppEventInjector) registers how to
 * start and stop sending an event type to EventDispatcher, and how to take an event that Gaia posts
 * to the app with JSON params.
 */
package com.beldanex.gaia.platform

internal object EventRegistry {

    private var onParams: ((Event.EventType, String) -> Unit)? = null
    private var onRegister: ((Event.EventType) -> Unit)? = null
    private var onUnregister: ((Event.EventType) -> Unit)? = null

    fun registerWithParams(handler: (type: Event.EventType, params: String) -> Unit) {
        onParams = handler
    }

    fun register(handler: (type: Event.EventType) -> Unit) {
        onRegister = handler
    }

    fun unregister(handler: (type: Event.EventType) -> Unit) {
        onUnregister = handler
    }

    /** Posts an event of Gaia's to the app, its params as a JSON object text. */
    fun post(type: Event.EventType, params: String) {
        onParams?.invoke(type, params)
    }

    fun onSubscribed(type: Event.EventType) {
        onRegister?.invoke(type)
    }

    fun onUnsubscribed(type: Event.EventType) {
        onUnregister?.invoke(type)
    }
}
