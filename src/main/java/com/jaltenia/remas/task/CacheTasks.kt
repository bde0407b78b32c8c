/*
 * The cache's background jobs, each launched on the manager's scope: a clean pass (removeExpired),
 * a sync pass (index files without rows) and a batch removal of requests, one after another.
 */
package com.jaltenia.remas.task

import com.jaltenia.remas.cache.Cache
import com.jaltenia.remas.cache.disk.DiskCache
import com.jaltenia.remas.cache.removeExpired
import com.jaltenia.remas.cache.sync
import com.jaltenia.remas.meta.Request2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

internal class CleanTask(private val cache: Cache, private val onFinish: () -> Unit) {
    suspend fun clean() = cache.removeExpired()
    fun finish() = onFinish()
    fun execute(scope: CoroutineScope) = scope.launch(block = CleanTaskExecute(this))
}

internal class SyncTask(private val cache: Cache, private val onFinish: () -> Unit) {
    suspend fun sync() = cache.sync()
    fun finish() = onFinish()
    fun execute(scope: CoroutineScope) = scope.launch(block = SyncTaskExecute(this))
}

internal class BatchCleanTask(
    private val requests: List<Request2>,
    private val cache: DiskCache,
    val listener: BatchTaskListener?,
) {
    fun pendingRequests() = requests

    suspend fun cleanRequest(request: Request2): Boolean = suspendCancellableCoroutine { cont ->
        cache.remove(request) { cont.resume(it) }
    }

    fun execute(scope: CoroutineScope) = scope.launch(block = BatchCleanTaskSubmit(this))
}
