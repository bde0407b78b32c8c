/*
 * Answers a command that failed with an unexpected exception: code 1001 with the exception's
 * message, and an "engine_command" error event for the logs.
 */
package com.beldanex.fans.engine.command

import com.beldanex.siref.v3.ActionCallback
import com.mpaas.mas.adapter.api.MPLogger

object CommandErrorReporter {
    fun report(callback: ActionCallback, e: Throwable) {
        MPLogger.event("engine_command", "fensili", mapOf("result" to "-1", "msg" to "$e"))
        callback.onError(1001, e.message ?: "$e")
    }
}
