/*
 * Takes the engine messages that no host step or script module handled.
 */
package com.beldanex.siref.v3

interface EngineAdapter {
    fun dispatch(type: String, method: String, data: String)
}
