/*
 * Bridges events in both directions between the platform EventRegistry and AppEventManager. Two
 * mapping functions translate between EventType and Kind for eight shared kinds, and any other
 * value maps to null and is dropped. Incoming events carry a JSON string of params, which becomes
 * a string map for AppEventManager. Registering a type adds a listener that sends AppEventManager
 * events back through EventDispatcher, and the listeners map lets unregister remove it again.
 */
package com.beldanex.fans.basic.inject

import com.alibaba.fastjson.JSON
import com.beldanex.fans.basic.event.AppEvent
import com.beldanex.fans.basic.event.AppEvent.Kind
import com.beldanex.fans.basic.event.AppEventListener
import com.beldanex.fans.basic.event.AppEventManager
import com.beldanex.fans.util.logDebug
import com.beldanex.gaia.platform.Event
import com.beldanex.gaia.platform.Event.EventType
import com.beldanex.gaia.platform.EventDispatcher
import com.beldanex.gaia.platform.EventRegistry

object AppEventInjector {
    private val TAG = "AppEventInjecter"

    /**
     * Keyed by EventType so that unregister can find the listener that register added for that
     * type.
     */
    private val listeners = mutableMapOf<EventType, AppEventListener>()

    /**
     * Types with no Kind counterpart return null, which the callbacks treat as unsupported and
     * skip.
     */
    private fun toKind(eventType: EventType): Kind? {
        return when (eventType) {
            EventType.BecomeActive -> Kind.becomeActive
            EventType.EnterBackground -> Kind.enterBackground
            EventType.NetworkChanged -> Kind.networkChanged
            EventType.HotStartup -> Kind.hotStartup
            EventType.ColdStartup -> Kind.coldStartup
            EventType.AgreeUserPrivacy -> Kind.agreeUserPrivacy
            EventType.HomeTabChanged -> Kind.homeTabChanged
            EventType.PageChanged -> Kind.pageChanged
            else -> null
        }
    }

    /**
     * Inverse of toKind; a null Kind also falls to the else branch and yields null.
     */
    private fun toEventType(kind: Kind?): EventType? {
        return when (kind) {
            Kind.becomeActive -> EventType.BecomeActive
            Kind.enterBackground -> EventType.EnterBackground
            Kind.networkChanged -> EventType.NetworkChanged
            Kind.hotStartup -> EventType.HotStartup
            Kind.coldStartup -> EventType.ColdStartup
            Kind.agreeUserPrivacy -> EventType.AgreeUserPrivacy
            Kind.homeTabChanged -> EventType.HomeTabChanged
            Kind.pageChanged -> EventType.PageChanged
            else -> null
        }
    }

    /**
     * Returns null when the kind has no EventType. A missing timestamp becomes 0, and missing
     * params become an empty map.
     */
    private fun toEvent(event: AppEvent?): Event? {
        val type = toEventType(event?.kind) ?: return null
        val millis = event?.timeStamp ?: 0L
        val params = event?.params ?: emptyMap()
        return Event(type, millis, params)
    }

    /**
     * Runs once, on first access to the object, so merely referencing AppEventInjector installs
     * all three callbacks.
     */
    init {

        EventRegistry.apply {
            registerWithParams { type, stringParams ->
                toKind(type)?.let { kind ->
                    // A failed parse still dispatches whatever entries were read before the error
                    val map = mutableMapOf<String, String>()
                    runCatching {
                        val anyMap = JSON.parseObject(stringParams)
                        for (key in anyMap.keys) {
                            // Each value is cast to String, so a non-string value throws and ends
                            // the loop at that key: {"a":"x","b":1} dispatches {a=x}.
                            map[key] = anyMap[key] as String
                        }
                    }.onFailure {
                        logDebug("String2Map", "error:${it.message}")
                    }
                    // Runs even when parsing failed entirely, in which case it sends an empty map.
                    AppEventManager.getInstance().dispatch(kind, map)
                } ?: logDebug(TAG, "unknown eventType")
            }

            register { eventType ->
                toKind(eventType)?.let { kind ->
                    val listener = object : AppEventListener {
                        override fun onAppEvent(event: AppEvent?) {
                            logDebug("AppEventDelegate", "event:${event?.kind}")
                            // toEvent can hand a null here when the event's kind has no EventType.
                            EventDispatcher.dispatch(toEvent(event))
                        }
                    }
                    listeners[eventType] = listener
                    AppEventManager.getInstance().addListener(kind, listener)
                }
            }

            unregister { eventType ->
                if (listeners.containsKey(eventType)) {
                    // Removal passes the stored instance because that same object was given to
                    // addListener.
                    AppEventManager.getInstance().removeListener(listeners[eventType])
                    listeners.remove(eventType)
                }
            }
        }
    }
}
