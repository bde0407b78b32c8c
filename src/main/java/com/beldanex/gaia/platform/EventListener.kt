/*
 * Hears the platform events of the type it subscribed to through EventDispatcher.
 */
package com.beldanex.gaia.platform

internal interface EventListener {
    fun onEvent(event: Event?)
}
