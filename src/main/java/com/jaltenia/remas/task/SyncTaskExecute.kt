/*
 * Runs sync and swallows anything it throws, then always calls finish.
 */
package com.jaltenia.remas.task

import kotlinx.coroutines.CoroutineScope

internal class SyncTaskExecute(private val task: SyncTask) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        runCatching {
            task.sync()
        }
        task.finish()
    }

}
