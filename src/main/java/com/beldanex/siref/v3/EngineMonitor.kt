/*
 * Logs each engine load status change at once, then hands it to the optional delegate on the main
 * thread, running inline when already there.
 */
package com.beldanex.siref.v3

import com.beldanex.siref.EngineLoadStatus
import com.beldanex.siref.LogHub
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class EngineMonitor(val delegate: EngineStatusListener?) {
    fun updateStatus(what: EngineLoadStatus, msg: String? = null) {
        LogHub.logger.debug("UnityEngineTag", "current state: $what, msg: $msg")
        GlobalScope.launch(Dispatchers.Main.immediate) {
            delegate?.onStatusChanged(what, msg)
        }
    }
}
