/*
 * A group of files fetched together through the download session. Each file becomes a task from
 * the session's factory (tasks are shared by file key); per-file events go to the BatchCallback
 * by index, and once every task has finished the batch reports either all results, in request
 * order, or the failed files with the last error.
 */
package batch

import callback.BatchCallback
import callback.DownloadCallback
import com.beldanex.fans.remas.internal.task.RemasTask
import download.DownloadFile
import download.DownloadProgress
import download.DownloadResult

class DownloadBatch(private val taskFactory: (DownloadFile) -> RemasTask) {
    private val requests = ArrayList<DownloadFile>()
    private var callback: BatchCallback? = null
    private var successListener: ((List<DownloadResult>) -> Unit)? = null
    private var failureListener: ((List<DownloadFile>, Int, String) -> Unit)? = null
    private val tasks = ArrayList<RemasTask>()

    fun addRequests(files: Collection<DownloadFile>) {
        requests.addAll(files)
    }

    fun setCallback(callback: BatchCallback?) {
        this.callback = callback
    }

    fun onSuccess(listener: (List<DownloadResult>) -> Unit): DownloadBatch {
        successListener = listener
        return this
    }

    fun onFailure(listener: (failedFiles: List<DownloadFile>, errorType: Int, errorMessage: String) -> Unit): DownloadBatch {
        failureListener = listener
        return this
    }

    fun cancel() {
        tasks.forEach { it.cancel() }
    }

    /**
     * Starts every task on the calling (main) thread. An empty batch succeeds at once.
     */
    fun start() {
        if (requests.isEmpty()) {
            successListener?.invoke(emptyList())
            return
        }
        val results = arrayOfNulls<DownloadResult>(requests.size)
        val failed = ArrayList<DownloadFile>()
        var pending = requests.size
        var errorCode = 0
        var errorMessage = ""
        requests.forEachIndexed { index, file ->
            val task = taskFactory(file)
            tasks.add(task)
            task.addCallback(object : DownloadCallback {
                override fun onStart() {
                    callback?.onStart(index, file)
                }

                override fun onProgress(progress: DownloadProgress) {
                    callback?.onProgress(index, file, progress)
                }

                override fun onComplete(result: DownloadResult?) {
                    callback?.onCompleted(index, file, result)
                    if (result == null) {
                        failed.add(file)
                        errorCode = task.getErrorCode()
                        errorMessage = task.getErrorMessage()
                    } else {
                        results[index] = result
                    }
                    pending--
                    if (pending == 0) {
                        if (failed.isEmpty()) {
                            successListener?.invoke(results.filterNotNull())
                        } else {
                            failureListener?.invoke(failed, errorCode, errorMessage)
                        }
                    }
                }
            })
        }
        tasks.forEach { it.start() }
    }
}
