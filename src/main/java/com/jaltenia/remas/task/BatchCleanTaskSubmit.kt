/*
 * Cleans pending requests in order. It reports false at the first failure, and true only when all
 * succeed.
 */
package com.jaltenia.remas.task

import kotlinx.coroutines.CoroutineScope

internal class BatchCleanTaskSubmit(private val task: BatchCleanTask) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        task.pendingRequests().forEach {
            if (!task.cleanRequest(it)) {
                task.listener?.onComplete(false)
                // Non-local return from the inline forEach, which skips the onComplete(true) call.
                return;
            }
        }
        task.listener?.onComplete(true)
    }
}
