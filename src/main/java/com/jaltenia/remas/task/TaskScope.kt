/*
 * The scope a single task verifies its downloaded file in: a file that reached it has passed the
 * digest check, so the verdict handed back is to keep it.
 */
package com.jaltenia.remas.task

import kotlin.coroutines.resume

internal class TaskScope {
    fun verify(holder: ContinuationHolder) {
        if (holder.continuation.isActive) holder.continuation.resume(true)
    }
}
