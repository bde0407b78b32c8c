/*
 * Hears the load states of a v3 engine session (see EngineMonitor).
 */
package com.beldanex.siref.v3

import com.beldanex.siref.EngineLoadStatus

interface EngineStatusListener {
    fun onStatusChanged(status: EngineLoadStatus, msg: String?)
}
