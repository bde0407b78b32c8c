/*
 * The engine commands of the process by action name: a ready ActionHandler, or its class, made
 * anew for each call.
 */
package com.beldanex.siref.v3

import java.util.concurrent.ConcurrentHashMap

object ActionRegistry {
    val actionMap: MutableMap<String, Any> = ConcurrentHashMap()

    fun find(action: String): ActionHandler? = when (val entry = actionMap[action]) {
        is ActionHandler -> entry
        is Class<*> -> runCatching { entry.getDeclaredConstructor().newInstance() as ActionHandler }.getOrNull()
        else -> null
    }
}
