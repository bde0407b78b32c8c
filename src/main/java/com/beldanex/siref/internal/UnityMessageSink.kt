/*
 * Where the Unity player's callbacks and script calls go, as type, method and data strings.
 */
package com.beldanex.siref.internal

interface UnityMessageSink {
    fun sendMessage(type: String, method: String, data: String)
}
