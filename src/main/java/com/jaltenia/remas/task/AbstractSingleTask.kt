/*
 * Base for single download tasks. writeCache checks a file's digest against the request, suspends
 * for verification, then stores the file through the listener. request and listener must be set
 * first.
 */
package com.jaltenia.remas.task

import com.jaltenia.remas.ResourceManager
import com.jaltenia.remas.meta.DownloadResult
import com.jaltenia.remas.meta.Request2
import com.jaltenia.remas.meta.ResourceException
import com.jaltenia.remas.task.file.FileTask
import kotlinx.coroutines.suspendCancellableCoroutine

internal abstract class AbstractSingleTask {

    lateinit var request: Request2
    var retryCount = 0

    lateinit var listener: ResourceManager

    /**
     * A new TaskScope is created on every access.
     */
    val taskScope: TaskScope get() = TaskScope()

    /**
     * Evaluated once, on first access, so request and listener must already be set by then.
     */
    protected val isETagDowngrade: Boolean by lazy(ETagDowngradeCheck(this))

    /**
     * Suspends until the continuation handed to verify is resumed with the verdict.
     */
    suspend fun verifyFile(file: String): Boolean = suspendCancellableCoroutine { continuation ->
        taskScope.verify(ContinuationHolder(continuation))
    }

    suspend fun writeCache(file: FileTask): DownloadResult {
        val md5 = file.digest()
        val srcMd5 = request.digest()
        // The digest check is skipped when the request has no digest, and hex case is ignored.
        if (!srcMd5.isNullOrEmpty() && !srcMd5.equals(md5, ignoreCase = true)) {
            file.delete()
            file.close()
            throw ResourceException(-15, "file digest verify failed")
        }
        if (!verifyFile(md5)) {
            file.close()
            throw ResourceException(-13, "download file verify cancel")
        }
        request.updateDigest(md5)
        // The file is closed before the null check, so it is closed whether or not caching
        // succeeded.
        val response = try {
            listener.writeCache(request, file)
        } finally {
            file.close()
        }
        if (response == null) {
            throw ResourceException(-16, "cache file error")
        }
        return response
    }
}
