/*
 * Suspend block, run with a coroutine scope as receiver, that detaches AIGCRepo's status observer
 * from statusData; the scope goes unused.
 */
package com.beldanex.fans.biz.aigc

import kotlinx.coroutines.CoroutineScope

class StopObservingOnFinish : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Stop listening to status updates
        AIGCRepo.statusData.removeObserver(AIGCRepo.statusObserver)
    }
}
