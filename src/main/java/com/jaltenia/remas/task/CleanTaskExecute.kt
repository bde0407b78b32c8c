/*
 * Runs clean and swallows anything it throws, then always calls finish.
 */
package com.jaltenia.remas.task

import kotlinx.coroutines.CoroutineScope

internal class CleanTaskExecute(private val task: CleanTask) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        runCatching {
            task.clean()
        }
        task.finish()
    }

}
