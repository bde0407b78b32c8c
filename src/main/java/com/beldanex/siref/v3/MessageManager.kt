/*
 * Routes the messages of one engine session. send carries native-to-engine messages to the native
 * forwarder (the bridge). sendMessage carries engine-to-native messages to every listener and then
 * to the incoming handler.
 */
package com.beldanex.siref.v3

import java.util.concurrent.CopyOnWriteArrayList

typealias MessageHandler = (type: String, method: String, data: String) -> Unit

class MessageManager {
    private val listeners = CopyOnWriteArrayList<MessageHandler>()
    private var nativeForwarder: MessageHandler? = null
    private var incomingHandler: MessageHandler? = null

    fun addListener(listener: MessageHandler) {
        listeners.add(listener)
    }

    fun setNativeForwarder(forwarder: MessageHandler) {
        nativeForwarder = forwarder
    }

    fun setIncomingHandler(handler: MessageHandler) {
        incomingHandler = handler
    }

    /** Native to engine; dropped while no forwarder is set. */
    fun send(type: String, method: String, data: String) {
        nativeForwarder?.invoke(type, method, data)
    }

    /** Engine to native. */
    fun sendMessage(type: String, method: String, data: String) {
        listeners.forEach { it.invoke(type, method, data) }
        incomingHandler?.invoke(type, method, data)
    }
}
